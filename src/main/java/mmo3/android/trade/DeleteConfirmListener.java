/*
 * Confirms the deletion of checked mails. The dialog is always closed first. Only a button with
 * zOrder 8000 acts, and its text picks whether MailScreen.deleteChecked gets true or false.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class DeleteConfirmListener extends DialogButtonAction {
   final MailScreen owner;

   DeleteConfirmListener(MailScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         String choice = button.getText();
         // The button text is compared with localized strings, so both sides must use the same
         // resources. Text that matches neither string deletes nothing.
         if(MainActivity.instance.getString(R.string.delete_select).equals(choice)) {
            MailScreen.deleteChecked(this.owner, true);
         } else {
            if(MainActivity.instance.getString(R.string.delete_without_attach).equals(choice)) {
               MailScreen.deleteChecked(this.owner, false);
            }
         }
      }

   }
}
