/*
 * Turns a choice from a two-entry list into a type code for an item and its slot. The choice index
 * and the item's accessory kind pick the code, and the isSkill flag picks which ItemPanel method
 * receives it. The dialog is disposed before anything else.
 */
package mmo3.android.trade;

import game.android.battle.Item3;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemPanelSlotChoice implements OnSelectListener {
   final PopupDialog dialog;
   final Item3 item;
   final boolean isSkill;
   final short slot;
   final ItemPanel window;

   ItemPanelSlotChoice(ItemPanel window, PopupDialog dialog, Item3 item, boolean isSkill, short slot) {
      this.window = window;
      this.dialog = dialog;
      this.item = item;
      this.isSkill = isSkill;
      this.slot = slot;
   }

   @Override
   public final void onItemSelected(ClickableView view, int index) {
      this.dialog.dispose();
      // -1 remains when the index is not 0 or 1, or when the item is neither accessory kind, and
      // -1 is still passed on.
      int type = -1;
      // Index 0 gives 12 for an A accessory or 13 for a B accessory. Index 1 gives 14 or 15. For
      // example, index 1 with a B accessory yields 15.
      switch(index) {
      case 0:
         if(this.item.isAccessoryA()) {
            type = 12;
         } else if(this.item.isAccessoryB()) {
            type = 13;
         }
         break;
      case 1:
         if(this.item.isAccessoryA()) {
            type = 14;
         } else if(this.item.isAccessoryB()) {
            type = 15;
         }
         break;
      default:
         break;
      }

      // When isSkill is true the code goes to equipItemOf as a short; otherwise it goes to
      // itemMenuFor as a byte.
      if(this.isSkill) {
         ItemPanel.equipItemOf(this.window, this.slot, (short)type);
      } else {
         ItemPanel.itemMenuFor(this.window, this.slot, (byte)type);
      }
   }
}
