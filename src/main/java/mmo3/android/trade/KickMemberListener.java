/*
 * Handles a press on a dialog about one unit. The dialog is always disposed. Only the button whose
 * zOrder is 8000 builds a packet from the unit's tileId and byte -1. That packet is registered
 * with GameState for the panel and then sent through GameView with true.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class KickMemberListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>KickMemberListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param player
    */
   KickMemberListener(PlayerMenuPanel playerMenuPanel, Unit player) {
      parent = playerMenuPanel;
      this.player = player;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView cv, byte c2) {
      p.dispose();
      if (cv.zOrder == 8000) {
         // The payload is the unit's tileId followed by the fixed byte -1.
         Packet packet = Packet.encodeIntByte(player.tileId, (byte) -1);
         // GameState.sendPacket receives the packet before GameView.send dispatches it.
         GameState.sendPacket(packet, parent);
         GameView.send(true, packet);
      }
   }

}
