/*
 * Dialog action for MailScreen: every button closes the dialog first, and only zOrder 8000 then
 * calls receiveSelected on the screen.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class PaidAttachReceiveListener extends DialogButtonAction {
    final MailScreen panel;

    PaidAttachReceiveListener(MailScreen mailScreen) {
        this.panel = mailScreen;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        if (v.zOrder == 8000) {
            this.panel.receiveSelected();
        }
    }
}
