/*
 * Handles the buttons of the pet rename input dialog: the button with zOrder 8000 checks the typed
 * name, and any other button just closes the dialog.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;

final class RenameInputListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PetInfoPanel parent;

   /**
    * Builds a new <code>RenameInputListener</code> instance.
    * @param petInfoPanel the parent panel dialog
    */
   RenameInputListener(PetInfoPanel petInfoPanel) {
      parent = petInfoPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView c, byte c2) {
      if (c.zOrder == 8000) {
         final String newname = (String) p.getSelection();
         // A null or blank name shows a tip and leaves the dialog open for another try; the
         // untrimmed name is what gets compared and passed on.
         if (newname != null && newname.trim().length() != 0) {
            p.dispose();
            // A name equal to the pet's current label closes the dialog without asking for
            // confirmation.
            if (!newname.equals(parent.pet.label)) {
               PetInfoPanel.showRenameConfirm(parent, newname);
            }
         } else {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_null));
         }
      } else {
         p.dispose();
      }
   }

}
