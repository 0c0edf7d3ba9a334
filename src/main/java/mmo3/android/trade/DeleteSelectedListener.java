/*
 * First step of deleting the checked mail. After the 8000 button, a set withAttach shows a second
 * warning dialog whose two buttons both go to one DeleteConfirmListener. Otherwise
 * MailScreen.deleteChecked runs at once.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class DeleteSelectedListener extends DialogButtonAction {
    final MailScreen panel;
    /**
     * Given by the caller. When true, the extra warning about attachments is shown before anything
     * is deleted.
     */
    final boolean withAttach;

    DeleteSelectedListener(MailScreen mailScreen, boolean z) {
        this.panel = mailScreen;
        this.withAttach = z;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        if (v.zOrder == 8000) {
            if (this.withAttach) {
                MailScreen mailScreen = this.panel;
                PopupDialog warningDialog = new PopupDialog((byte) 0);
                warningDialog.setText(MainActivity.instance.getString(R.string.delete) + MainActivity.instance.getString(R.string.mail));
                warningDialog.addText(MainActivity.instance.getString(R.string.tip_confirm_delete_mail_with_attach), 36);
                // Both buttons share this one listener instance, so any difference between them
                // has to come from the arguments it receives.
                DialogButtonAction deleteConfirm = new DeleteConfirmListener(mailScreen);
                warningDialog.addCloseButton(MainActivity.instance.getString(R.string.delete_select), deleteConfirm);
                warningDialog.addCloseButton(MainActivity.instance.getString(R.string.delete_without_attach), deleteConfirm);
                warningDialog.show();
                // Returning here leaves the deletion to the second dialog.
                return;
            }
            // Without attachments, deleteChecked runs directly with false.
            MailScreen.deleteChecked(this.panel, false);
        }
    }
}
