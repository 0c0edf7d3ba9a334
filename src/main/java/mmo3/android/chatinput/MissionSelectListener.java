/*
 * Handles a pick in a ChatInputBar's mission list: closes the popup and, for an index inside items
 * with a non-null entry, posts an EmojiAppender with that QuestData to the UI thread.
 */
package mmo3.android.chatinput;

import java.util.Vector;

import game.android.battle.QuestData;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.MainActivity;

final class MissionSelectListener implements OnSelectListener {
    final PopupDialog popup;
    final Vector items;

    MissionSelectListener(ChatInputBar owner, PopupDialog popup, Vector items) {
        super();
        this.owner = owner;
        this.popup = popup;
        this.items = items;
    }

    @Override
    public final void onItemSelected(ClickableView widget, int index) {
        // The popup is closed before the index is checked, so an out-of-range pick still closes
        // it.
        this.popup.dispose();
        if (index >= 0 && index < this.items.size()) {
            QuestData emoji = (QuestData) this.items.get(index);
            if (emoji != null) {
                MainActivity.instance.runOnUiThread(new EmojiAppender(this, emoji));
            }
        }
    }

    final ChatInputBar owner;
}
