/*
 * Applies the player's signature text from an input dialog: the dialog closes on any button, and
 * on the zOrder 8000 button the text is sent only when it differs from the player's current
 * label2.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class SignInputListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PetInfoPanel parent;

   /**
    * Builds a new <code>SignInputListener</code> instance.
    * @param petInfoPanel the parent panel dialog
    */
   SignInputListener(PetInfoPanel petInfoPanel) {
      parent = petInfoPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog dialog, ClickableView ui, byte direction) {
      dialog.dispose();
      if (ui.zOrder == 8000) {
         final String titlename = (String) dialog.getSelection();
         // Sends when the input is null while label2 is not, or when a non-null input differs from
         // label2; identical text sends nothing.
         if ((titlename == null && titlename != GameState.instance.player.label2) || (titlename != null && !titlename.equals(GameState.instance.player.label2))) {
            // A null input goes out as the empty_string resource text.
            Packet packet = Packet.ofString(titlename != null ? titlename : MainActivity.instance.getString(R.string.empty_string));
            GameState.sendPacket(packet, parent);
            GameView.send(true, packet);
         }
      }
   }

}
