/*
 * Final step of an item donation. The dialog is closed, and only the button with zOrder 8000 sends
 * a donate request carrying the chosen item id and count.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class DonateConfirmListener extends DialogButtonAction {
   final int count;
   final ItemStack item;
   final MailDetailPage page;

   DonateConfirmListener(MailDetailPage page, ItemStack item, int count) {
      this.page = page;
      this.item = item;
      this.count = count;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         MailDetailPage owner = this.page;
         // The three money fields are zero here, so the request holds only the item.
         // MoneyDonateSendListener fills it the other way round.
         Packet request = Packet.createDonatePacket(0, 0, 0, this.item.item.id, this.count);
         GameState.sendPacket(request, owner);
         GameView.send(true, request);
      }

   }
}
