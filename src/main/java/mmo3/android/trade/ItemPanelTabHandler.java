package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class ItemPanelTabHandler implements TabSelectListener {

   /**
    * Outer instance.
    */
   final ItemPanel owner;

   /**
    * Builds a new <code>ItemPanelTabHandler</code> instance.
    * @param itemPanel the parent panel dialog
    */
   ItemPanelTabHandler(ItemPanel itemPanel) {
      owner = itemPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onTabSelected(int ix) {
      ItemPanel.switchPage(owner, ix);
      // The page switch resets slot and index to 0 and returns to bag mode. This happens before
      // refreshDetails, so the details show the new page's first slot.
      owner.selectedSlot = owner.selectedIndex = 0;
      owner.inBagMode = true;
      owner.refreshDetails();
   }

}
