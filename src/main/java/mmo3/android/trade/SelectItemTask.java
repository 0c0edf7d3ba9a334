/*
 * Keeps a row index from creation and, when its state ends, selects that row in the screen's mail
 * list, so the selection waits for the end callback.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class SelectItemTask extends BaseStateListener {
    final MailScreen panel;
    final int index;

    SelectItemTask(MailScreen mailScreen, int i) {
        this.panel = mailScreen;
        this.index = i;
    }

    @Override
    public final void onEnd() {
        this.panel.mailItems.selectItem(this.index);
    }
}
