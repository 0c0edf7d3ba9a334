package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class PetInfoClickListener implements ClickListener {

   /**
    * Outer instance.
    */
   final PetInfoPanel parent;

   /**
    * Builds a new <code>PetInfoClickListener</code> instance.
    * @param petInfoPanel the parent panel dialog
    */
   PetInfoClickListener(PetInfoPanel petInfoPanel) {
      parent = petInfoPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onClick(ClickableView ui) {
      // The sound plays on every click, even for ids the switch ignores.
      SoundManager.playSound(R.raw.audio_11);
      // Only ids 1 and 2 lead anywhere, to feedPet and trainPet. Any other id just returns.
      switch (ui.zOrder) {
         case 1:
            PetInfoPanel.showSignDialog(parent);
            return;
         case 2:
            PetInfoPanel.showRenameDialog(parent);
            return;
         default:
            return;
      }
   }

}
