/*
 * Hides the chat bar (GONE, 8) and, if a send is pending, deselects the speaker button and clears
 * the pending send.
 */
package mmo3.android.chatinput;

final class HidePanelTask implements Runnable {
    HidePanelTask(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void run() {
        this.owner.setVisibility(8);
        if (this.owner.sendPending) {
            this.owner.speakerButton.setSelected(false);
            ChatInputBar.clearPendingSend(this.owner);
        }
    }

    final ChatInputBar owner;
}
