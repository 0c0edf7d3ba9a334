/*
 * Confirmation from the player menu that sends a request about the chosen unit. On the 8000
 * button, the unit's tileId and the byte 10 are encoded into one packet. That packet is passed to
 * GameState.sendPacket with the menu panel and then sent. Other buttons only close the dialog.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class DowngradeToMassListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>DowngradeToMassListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param player
    */
   DowngradeToMassListener(PlayerMenuPanel playerMenuPanel, Unit player) {
      parent = playerMenuPanel;
      this.player = player;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView ui, byte c3) {
      p.dispose();
      if (ui.zOrder == 8000) {
         // player.tileId is read when the button is pressed, not when the listener was built.
         final Packet pk = Packet.encodeIntByte(player.tileId, (byte) 10);
         GameState.sendPacket(pk, parent);
         GameView.send(true, pk);
      }
   }

}
