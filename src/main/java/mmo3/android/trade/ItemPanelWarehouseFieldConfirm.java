/*
 * Confirmation handler that checks the cost stored in row 0 of GameState.costTable when the button
 * with zOrder 8000 is pressed. It sends a pair packet only when GameView.checkCost returns false.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ItemPanelWarehouseFieldConfirm
extends DialogButtonAction {

    final ItemPanel owner;

    ItemPanelWarehouseFieldConfirm(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        if (button.zOrder == 8000)
            if (!GameView.checkCost(GameState.costTable[0][0], GameState.costTable[0][1], GameState.costTable[0][2])) {
                // Here the pair is fixed at 2 and 0, while ItemPanelOpenWarehouseConfirm sends 1
                // and its slot index.
                Packet packet = Packet.ofPair((byte) 2, (byte) 0);
                // The packet is bound to the panel before it is sent.
                GameState.sendPacket(packet, owner);
                GameView.send(true, packet);
            }
    }
}
