/*
 * When its state ends, calls receiveSelected on the owning mail screen; it holds no other state.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class RefreshTask2 extends BaseStateListener {
    final MailScreen panel;

    RefreshTask2(MailScreen mailScreen) {
        this.panel = mailScreen;
    }

    @Override
    public final void onEnd() {
        this.panel.receiveSelected();
    }
}
