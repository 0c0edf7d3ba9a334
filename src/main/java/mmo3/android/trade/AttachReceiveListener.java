/*
 * Dialog button action for receiving mail attachments: every button closes the dialog, and only
 * the button with zOrder 8000 makes the owning MailScreen receive its selected mail.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class AttachReceiveListener extends DialogButtonAction {
    final MailScreen owner;

    AttachReceiveListener(MailScreen mailScreen) {
        this.owner = mailScreen;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        if (v.zOrder == 8000) {
            this.owner.receiveSelected();
        }
    }
}
