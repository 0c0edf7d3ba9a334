/*
 * Answers the item info popup. After it closes, the button with zOrder 8000 opens a repair dialog
 * for the stored slot, but only when the item is equipment (type 1) whose durability is below its
 * maximum.
 */
package mmo3.android.trade;

import game.android.battle.Equipment;
import game.android.battle.Item3;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelInfoHandler extends DialogButtonAction {
   final Item3 target;
   final short slot;
   final ItemPanel window;

   ItemPanelInfoHandler(ItemPanel window, Item3 target, short slot) {
      this.window = window;
      this.target = target;
      this.slot = slot;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte action) {
      dialog.dispose();
      // Other buttons, non-equipment items and fully repaired equipment only close the dialog.
      if(button.zOrder == 8000) {
         boolean isEquipment;
         if(this.target.type == 1) {
            isEquipment = true;
         } else {
            isEquipment = false;
         }

         if(isEquipment) {
            Equipment equipment = (Equipment)this.target;
            if(equipment.maxDurability > equipment.durability) {
               ItemPanel.showRepairDialog(this.window, this.slot, equipment);
               return;
            }
         }
      }

   }
}
