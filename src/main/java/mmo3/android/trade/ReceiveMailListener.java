/*
 * Continues mail receiving after the first confirmation. Only the button with zOrder 8000 acts.
 * The receive flag decides between receiving checked mails at once and asking a further question
 * about mails that need payment.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class ReceiveMailListener extends DialogButtonAction {
   final boolean receive;
   final MailScreen page;

   ReceiveMailListener(MailScreen page, boolean receive) {
      this.page = page;
      this.receive = receive;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         if(this.receive) {
            MailScreen screen = this.page;
            PopupDialog receiveDialog = new PopupDialog((byte)0);
            receiveDialog.setText(MainActivity.instance.getString(R.string.receive_mail));
            receiveDialog.addText(MainActivity.instance.getString(R.string.tip_mails_need_pay), 36);
            // One AcceptSelectCallback serves both buttons, so it must tell them apart by the
            // button it is given.
            DialogButtonAction action = new AcceptSelectCallback(screen);
            receiveDialog.addCloseButton(MainActivity.instance.getString(R.string.accept_select), action);
            receiveDialog.addCloseButton(MainActivity.instance.getString(R.string.accept_without_pay), action);
            receiveDialog.show();
         } else {
            // Without the flag, checked mails are received directly with false and no second
            // dialog is shown.
            MailScreen.receiveChecked(this.page, false);
         }
      }

   }
}
