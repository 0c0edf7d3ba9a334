package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchAdapter;

final class ListItemListener extends TouchAdapter {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Builds a new <code>ListItemListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    */
   ListItemListener(PlayerMenuPanel playerMenuPanel) {
      parent = playerMenuPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onRelease(ClickableView p, int x, int y, boolean inBounds, boolean stackFull) {
      // A release with stackFull set is ignored entirely, and the sound is not played.
      if (!stackFull) {
         SoundManager.playSound(R.raw.audio_11);
         // The cast holds only while this listener is attached to ItemSlot views.
         final ItemSlot itemSlot = (ItemSlot) p;
         // An empty slot, or a stack with no item, shows nothing.
         if (itemSlot.getStack() != null && itemSlot.getStack().item != null) {
            ItemSlot.showItemInfo(itemSlot, itemSlot.getStack());
         }
      }
   }

}
