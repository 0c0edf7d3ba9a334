package mmo3.android.trade;

import java.util.Vector;

import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemPanelEquipListHandler implements OnSelectListener {
   final Vector choices;
   final PopupDialog dialog;
   final short slot;
   final ItemPanel window;

   ItemPanelEquipListHandler(ItemPanel window, PopupDialog dialog, Vector choices, short slot) {
      this.window = window;
      this.dialog = dialog;
      this.choices = choices;
      this.slot = slot;
   }

   @Override
   public final void onItemSelected(ClickableView view, int index) {
      this.dialog.dispose();
      // Choices hold Short ids. In mode 13504 the id is auto-bound to the slot, in 13530 it is
      // put on the pet, and other modes only close the dialog.
      if(this.window.layer == 13504) {
         ItemPanel.equipItemOf(this.window, ((Short)this.choices.get(index)).shortValue(), this.slot);
      } else if(this.window.layer == 13530) {
         ItemPanel.equipToPetOf(this.window, ((Short)this.choices.get(index)).shortValue());
      }
   }
}
