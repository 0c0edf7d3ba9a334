/*
 * Runs when a button in the friend-removal confirmation dialog is pressed. The dialog always
 * closes, and only a button whose zOrder is 8000 builds a packet from (byte) 1 and the stored
 * player's tileId.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class RemoveFriendHandler extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>RemoveFriendHandler</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param player
    */
   RemoveFriendHandler(PlayerMenuPanel playerMenuPanel, Unit player) {
      parent = playerMenuPanel;
      this.player = player;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView ui, byte c3) {
      // Disposing before the check closes the dialog for every button.
      p.dispose();
      if (ui.zOrder == 8000) {
         Packet packet = Packet.ofIntValue((byte) 1, player.tileId);
         // The same packet object goes first to GameState.sendPacket with the panel, then to
         // GameView.send.
         GameState.sendPacket(packet, parent);
         GameView.send(true, packet);
      }
   }

}
