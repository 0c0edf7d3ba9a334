/*
 * Checks the slot and amount entered in the material dialog and then asks for confirmation. If a
 * check fails, a tip is shown and the dialog stays open so the entry can be corrected. Only when
 * the entry is valid is the dialog closed and a confirm dialog opened, whose OK button goes to
 * DonateConfirmListener.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;

final class MaterialDonateListener extends DialogButtonAction {
   final MailDetailPage page;

   MaterialDonateListener(MailDetailPage page) {
      this.page = page;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte mode) {
      if(button.zOrder == 8000) {
         // The selection holds the chosen slot index at 0 and the amount at 1.
         int[] selection = (int[])dialog.getSelection();
         ItemStack stack = GameState.instance.player.getSlot((short)selection[0]);
         // An empty slot, a stack without an item or a non-positive count all lead to the
         // select-one-item tip.
         if(stack != null && stack.item != null && stack.count > 0) {
            if(selection[1] <= 0) {
               GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_number_must_larger_than_zero));
            } else if(selection[1] > GameState.instance.player.sumCount(stack.item.id)) {
               GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_donate_too_much));
            } else {
               dialog.dispose();
               MailDetailPage owner = this.page;
               int amount = selection[1];
               String confirmStart = MainActivity.instance.getString(R.string.tip_donate_confirm_1);
               String itemName = stack.item.name;
               String confirmMiddle = MainActivity.instance.getString(R.string.tip_donate_confirm_2);
               String colorStart = MainActivity.instance.getString(R.string.color_sharp);
               // The amount is wrapped between two color_sharp markers with color_decrease, so it
               // is shown in its own color inside the sentence.
               String message = confirmStart + itemName + confirmMiddle + colorStart + MainActivity.instance.getString(R.string.color_decrease) + amount + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.tip_donate_confirm_3);
               PopupDialog confirm = new PopupDialog((byte)0);
               confirm.setText(MainActivity.instance.getString(R.string.sure));
               confirm.addText(message, 36);
               // The stack and the amount are fixed here. The later confirm sends this item id
               // with this count.
               DialogButtonAction action = new DonateConfirmListener(owner, stack, amount);
               confirm.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
               confirm.show();
            }
         } else {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_item));
         }
      } else {
         // Any button other than zOrder 8000 just closes the dialog.
         dialog.dispose();
      }

   }
}
