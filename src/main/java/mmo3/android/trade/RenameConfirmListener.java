package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

/**
 * The confirm sends a pair: the pet's name as shown (its label), and the text given at
 * construction.
 */
final class RenameConfirmListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PetInfoPanel parent;

   /**
    * Instance field.
    */
   final String text;

   /**
    * Builds a new <code>RenameConfirmListener</code> instance.
    * @param petInfoPanel the parent panel dialog
    * @param text
    */
   RenameConfirmListener(PetInfoPanel petInfoPanel, String text) {
      parent = petInfoPanel;
      this.text = text;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView cv, byte c3) {
      // The dialog closes first, so cancelling also closes it. Only button 8000 sends.
      p.dispose();
      if (cv.zOrder == 8000) {
         Packet packet = Packet.createStringPair(parent.pet.label, text);
         GameState.sendPacket(packet, parent);
         GameView.send(true, packet);
      }
   }

}
