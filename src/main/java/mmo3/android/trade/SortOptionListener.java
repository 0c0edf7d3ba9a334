package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

/**
 * Closes the option picker and, only when the selected slot holds an item, opens the order list
 * and requests orders.
 */
final class SortOptionListener implements OnSelectListener {
    final ConsignmentWindow trade;
    final CompareTooltip dialog;

    SortOptionListener(final ConsignmentWindow tradewindow, final CompareTooltip compareTooltip) {
        this.trade = tradewindow;
        dialog = compareTooltip;
    }

    @Override
    public final void onItemSelected(final ClickableView clickableview, int buttonId) {
        dialog.dispose();
        final ItemStack itemstack = trade.itemList.getSlot(trade.selectedIndex).getStack();
        if (itemstack != null && itemstack.item != null) {
            // The height passed is five quarters of GameState.sizes[1]; for example, 64 gives 80.
            trade.showOrders(null, GameState.sizes[1] * 5 >> 2, false);
            // Only buttonId 0 turns autoRefresh on; the flag is stored before the request reads
            // it.
            trade.autoRefresh = buttonId == 0;
            trade.sendOrderRequest(trade.autoRefresh);
        }
    }
}
