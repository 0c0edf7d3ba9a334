/*
 * Hands the end of a state listener's run back to the UI thread, where it runs the chat bar's
 * shared hideRunnable.
 */
package mmo3.android.chatinput;

import mmo3.android.ui.list.BaseStateListener;
import game.main.MainActivity;

final class DelayedRunCallback extends BaseStateListener {
    DelayedRunCallback(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void onEnd() {
        MainActivity.instance.runOnUiThread(this.owner.hideRunnable);
    }

    final ChatInputBar owner;
}
