/*
 * Appends an emoji marker for the chosen QuestData to the chat input when run, reaching the field
 * through the selecting listener's owner bar.
 */
package mmo3.android.chatinput;

import game.android.battle.QuestData;

final class EmojiAppender implements Runnable {
    final QuestData emoji;

    EmojiAppender(MissionSelectListener listener, QuestData emoji) {
        super();
        this.listener = listener;
        this.emoji = emoji;
    }

    @Override
    public final void run() {
        // The marker carries the id as four hex digits
        String hexId = Integer.toHexString(this.emoji.id);
        // Left-pads with zeros, so id 26 gives "1a", then "001a" and the marker "\m001a"; ids
        // above 0xffff keep all their digits.
        while (hexId.length() < 4) {
            hexId = "0" + hexId;
        }
        String marker = "\\m" + hexId;
        // The marker is dropped whole rather than cut when the text plus marker would pass 50
        // characters.
        if (this.listener.owner.inputField.getText().toString().length() + marker.length() <= 50) {
            this.listener.owner.inputField.append(marker);
        }
    }

    final MissionSelectListener listener;
}
