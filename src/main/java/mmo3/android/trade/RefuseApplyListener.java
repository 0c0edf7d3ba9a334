/*
 * Handles a press on a dialog about one unit's application. The dialog is always disposed. Only
 * the button whose zOrder is 8000 builds a packet from the unit's tileId, byte 0 and an empty
 * string. That packet is registered with GameState for the panel and then sent through GameView
 * with false.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class RefuseApplyListener extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>RefuseApplyListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param player
    */
   RefuseApplyListener(PlayerMenuPanel playerMenuPanel, Unit player) {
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
         // The payload is the unit's tileId, the fixed byte 0 and an empty text.
         Packet pk = Packet.createIntByteString(player.tileId, (byte) 0, "");
         GameState.sendPacket(pk, parent);
         // GameView.send receives false here, while KickMemberListener passes true for its packet.
         GameView.send(false, pk);
      }
   }

}
