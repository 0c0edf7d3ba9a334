/*
 * Handles a selection in an ArenaPage list and opens the unit menu for the chosen cell.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemClickListener3 implements OnSelectListener {
   final ArenaPage owner;

   ItemClickListener3(ArenaPage owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemSelected(ClickableView view, int index) {
      // A null view, or one that is not an ItemCell, is ignored and nothing is marked as selected.
      if(view != null && view instanceof ItemCell) {
         view.setSelected(true);
         ArenaPage page = this.owner;
         ItemCell cell = (ItemCell)view;
         ArenaPage.showUnitMenu(page, view, cell.detail);
      }

   }
}
