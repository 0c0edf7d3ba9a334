/*
 * Makes the chat bar visible (VISIBLE, 0) when run, for posting to the UI thread.
 */
package mmo3.android.chatinput;

final class ShowPanelTask implements Runnable {
    ShowPanelTask(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void run() {
        this.owner.setVisibility(0);
    }

    final ChatInputBar owner;
}
