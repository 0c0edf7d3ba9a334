/*
 * Handles the confirm button of a lottery popup. It closes the dialog and records the dialog
 * content's selection in GameState.lotteryResults for the window's subType. It then hands one
 * packet carrying subType, cost and slot index to both GameState.sendPacket and GameView.send.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class LotteryConfirmListener extends DialogButtonAction {
    final LotteryView window;
    final int slotIndex;

    LotteryConfirmListener(LotteryView owner, int callerIndex) {
        this.window = owner;
        this.slotIndex = callerIndex;
    }

    @Override
    public final void onAction(PopupDialog host, ClickableView widget, byte actionId) {
        host.dispose();
        // slotIndex 1 writes column 0 and any other value writes column 1; the row is subType - 1,
        // so subType 1 uses row 0.
        if (this.slotIndex == 1) {
            GameState.lotteryResults[this.window.subType - 1][0] = host.content.selected;
        } else {
            GameState.lotteryResults[this.window.subType - 1][1] = host.content.selected;
        }

        Packet packet = Packet.ofIntPair((byte) 3, this.window.subType, this.window.cost, this.slotIndex);
        GameState.sendPacket(packet, this.window);
        GameView.send(true, packet);
    }
}
