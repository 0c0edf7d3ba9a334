/*
 * Handles clicks on the lottery window's item slots by dismissing an active finger guide and then
 * showing the slot's tooltip.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

final class LotteryEventListener implements ClickListener {
    final LotteryView window;

    LotteryEventListener(LotteryView owner) {
        this.window = owner;
    }

    @Override
    public final void onClick(ClickableView clicked) {
        if (this.window.fingerLayer.isActive()) {
            this.window.fingerLayer.setActive(false);
            GameState.fingerMode = false;
            GameState.saveMissionConfig();
        }

        // Attach this only to ItemSlot views, because any other view fails this cast.
        ItemSlot clickedSlot = (ItemSlot) clicked;
        LotteryView.showSlotTooltip(this.window, clickedSlot);
    }
}
