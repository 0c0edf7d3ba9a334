/*
 * Handles a button press in the blacklist confirmation dialog that ContextMenuListener opens for
 * id 5. The dialog always closes, and only a button whose zOrder is 8000 adds the stored player to
 * the local player's block list.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;

final class BlacklistAddHandler extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>BlacklistAddHandler</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param player
    */
   BlacklistAddHandler(PlayerMenuPanel playerMenuPanel, Unit player) {
      parent = playerMenuPanel;
      this.player = player;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView ui, byte c3) {
      // Disposing before the check means every button closes the dialog, not only the one that
      // blocks.
      p.dispose();
      if (ui.zOrder == 8000) {
         GameState.instance.player.addBlock(player);
         // The frame is redrawn only when a block was actually added.
         GameView.instance.drawFrame();
      }
   }

}
