/*
 * Handles a press on a popup dialog tied to a slot index. The dialog is always disposed first.
 * Only the button whose zOrder is 8000 continues, and only for slot 2 or 3. For those slots a cost
 * row is checked, and a packet made from the slot index is sent through GameState and then
 * GameView.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ItemPanelOpenWarehouseConfirm
extends DialogButtonAction {

    final ItemPanel owner;
    final int slotIndex;

    ItemPanelOpenWarehouseConfirm(ItemPanel owner, int slotIndex) {
        this.owner = owner;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        if (button.zOrder == 8000) {
            int[] costs;
            // Slot 2 uses costTable row 1 and slot 3 uses row 2; any other slot returns without a
            // packet.
            if (slotIndex == 2)
                costs = GameState.costTable[1];
            else
                if (slotIndex == 3)
                    costs = GameState.costTable[2];
                else
                    return;
            // The packet is sent only when checkCost returns false for the row's first three
            // values.
            if (!GameView.checkCost(costs[0], costs[1], costs[2])) {
                Packet packet = Packet.ofPair((byte) 1, (byte) slotIndex);
                GameState.sendPacket(packet, owner);
                GameView.send(true, packet);
            }
        }
    }
}
