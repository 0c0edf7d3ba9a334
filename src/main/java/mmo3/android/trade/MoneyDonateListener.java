/*
 * Reads the gold, silver and copper amounts from the money dialog and builds a confirmation that
 * lists only the positive amounts. The input dialog is closed before any check, so nothing here
 * reopens it. OK in the confirmation passes the same amounts array to MoneyDonateSendListener,
 * which sends the request.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;

final class MoneyDonateListener extends DialogButtonAction {
   final MailDetailPage page;

   MoneyDonateListener(MailDetailPage page) {
      this.page = page;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         // Index 0 is gold, 1 is silver and 2 is copper. This order matches the labels appended
         // below and the packet fields.
         int[] amounts = (int[])dialog.getSelection();
         // The flow goes on only when GameView.checkCost returns false for these three amounts.
         // Otherwise it stops silently here.
         if(!GameView.checkCost(amounts[0], amounts[1], amounts[2])) {
            // All three amounts being zero or negative means there is nothing to donate, and no
            // confirmation is shown.
            if(amounts[0] > 0 || amounts[1] > 0 || amounts[2] > 0) {
               MailDetailPage owner = this.page;
               if(amounts != null && (amounts[0] > 0 || amounts[1] > 0 || amounts[2] > 0)) {
                  PopupDialog confirm = new PopupDialog((byte)0);
                  confirm.setText(MainActivity.instance.getString(R.string.sure));
                  RichText text = new RichText(Layout.defaultFont);
                  text.setColor(-13753339);
                  text.appendText(MainActivity.instance.getString(R.string.tip_donate_money_1));
                  // Each coin type whose amount is positive adds its name and a colored amount.
                  // For example, {0, 5, 0} adds only the silver part between the two tip texts.
                  if(amounts[0] > 0) {
                     text.appendText(MainActivity.instance.getString(R.string.gold));
                     String part = MainActivity.instance.getString(R.string.color_sharp);
                     part = part + MainActivity.instance.getString(R.string.color_decrease) + amounts[0];
                     text.appendText(part + MainActivity.instance.getString(R.string.color_sharp));
                  }

                  if(amounts[1] > 0) {
                     text.appendText(MainActivity.instance.getString(R.string.silver));
                     String part = MainActivity.instance.getString(R.string.color_sharp);
                     part = part + MainActivity.instance.getString(R.string.color_decrease) + amounts[1];
                     text.appendText(part + MainActivity.instance.getString(R.string.color_sharp));
                  }

                  if(amounts[2] > 0) {
                     text.appendText(MainActivity.instance.getString(R.string.copper));
                     String part = MainActivity.instance.getString(R.string.color_sharp);
                     part = part + MainActivity.instance.getString(R.string.color_decrease) + amounts[2];
                     text.appendText(part + MainActivity.instance.getString(R.string.color_sharp));
                  }

                  text.appendText(MainActivity.instance.getString(R.string.tip_donate_money_2));
                  confirm.addAlignedText(text, 36);
                  // The array from the dialog is handed on as it is, so the amounts sent are the
                  // ones shown in this confirmation.
                  DialogButtonAction action = new MoneyDonateSendListener(owner, amounts);
                  confirm.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
                  confirm.show();
               }
            }
         }
      }

   }
}
