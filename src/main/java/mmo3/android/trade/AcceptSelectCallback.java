/*
 * Handles the choice made in a mail acceptance dialog. It closes the dialog, then matches the
 * pressed button's label against two localized strings: one starts a batch receive confirmation,
 * the other receives the checked mails with false passed to receiveChecked.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class AcceptSelectCallback extends DialogButtonAction {
    final MailScreen owner;

    AcceptSelectCallback(MailScreen mailScreen) {
        this.owner = mailScreen;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        // Only a view whose zOrder is 8000 goes on; any other button just closes the dialog, and a
        // label equal to neither string does nothing.
        if (v.zOrder == 8000) {
            String btnString = v.getText();
            if (MainActivity.instance.getString(R.string.accept_select).equals(btnString)) {
                MailScreen.confirmBatchReceive(this.owner);
            } else if (MainActivity.instance.getString(R.string.accept_without_pay).equals(btnString)) {
                MailScreen.receiveChecked(this.owner, false);
            }
        }
    }
}
