package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

/**
 * Shows the item in the tapped slot. The index goes straight into an items array, so it must be
 * below that array's length.
 */
final class SlotTapListener implements OnSelectListener {

   /**
    * Outer instance.
    */
   final PetInfoPanel parent;

   /**
    * Builds a new <code>SlotTapListener</code> instance.
    * @param petInfoPanel the parent panel dialog
    */
   SlotTapListener(PetInfoPanel petInfoPanel) {
      parent = petInfoPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onItemSelected(ClickableView itemslot, int index) {
      // Kind 13505 lists the player's own items instead of the pet's.
      if (parent.layer == 13505) {
         ItemSlot.showItemInfo(itemslot, GameState.instance.player.slots[index]);
      } else {
         // Every kind except 13505 reads from the panel's pet, so pet must be set for those kinds.
         ItemSlot.showItemInfo(itemslot, parent.pet.equipped[index]);
      }
   }

}
