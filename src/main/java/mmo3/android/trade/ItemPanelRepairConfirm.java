/*
 * Handles a press on a popup dialog built for one equipment item and a level. The dialog is always
 * disposed. Only the button whose zOrder is 8000 continues. A packet holding the level is sent
 * only while the item's durability2 is below its maxDurability.
 */
package mmo3.android.trade;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ItemPanelRepairConfirm extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final ItemPanel owner;

   /**
    * Instance field.
    */
   final Equipment info;

   /**
    * Instance field.
    */
   final short level;

   /**
    * Builds a new <code>ItemPanelRepairConfirm</code> instance.
    * @param itemPanel the parent panel dialog
    * @param info
    * @param level
    */
   ItemPanelRepairConfirm(ItemPanel itemPanel, Equipment info, short level) {
      owner = itemPanel;
      this.info = info;
      this.level = level;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog p, ClickableView ui, byte c3) {
      p.dispose();
      if (ui.zOrder == 8000) {
         // Strict comparison: maxDurability 100 with durability2 100 sends nothing, and
         // durability2 99 sends.
         if (info.maxDurability > info.durability2) {
            // The packet carries only the level given at construction, not anything read from
            // info.
            final Packet packet = Packet.encodeShort(level);
            // The packet goes to GameState.sendPacket with the panel as owner before
            // GameView.send, as in the other dialog actions here.
            GameState.sendPacket(packet, owner);
            GameView.send(true, packet);
         }
      }
   }

}
