/*
 * Hides the soft keyboard for the chat bar's window, using flag 2, HIDE_NOT_ALWAYS.
 */
package mmo3.android.chatinput;

final class KeyboardHider implements Runnable {
    KeyboardHider(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void run() {
        this.owner.inputMethodManager.hideSoftInputFromWindow(this.owner.getWindowToken(), 2);
    }

    final ChatInputBar owner;
}
