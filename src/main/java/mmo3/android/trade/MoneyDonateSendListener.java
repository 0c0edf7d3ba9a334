/*
 * Final step of a money donation. The dialog is closed, and only the button with zOrder 8000 sends
 * a donate request with the three coin amounts and zeros in the item fields.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class MoneyDonateSendListener extends DialogButtonAction {
   final int[] amounts;
   final MailDetailPage page;

   MoneyDonateSendListener(MailDetailPage page, int[] amounts) {
      this.page = page;
      this.amounts = amounts;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         MailDetailPage owner = this.page;
         Packet request = Packet.createDonatePacket(this.amounts[0], this.amounts[1], this.amounts[2], 0, 0);
         // The page is passed with the request before it is sent, as in DonateConfirmListener.
         GameState.sendPacket(request, owner);
         GameView.send(true, request);
      }

   }
}
