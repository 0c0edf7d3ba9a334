/*
 * When the state ends, the item grid is reloaded from the panel's bag slots. The details are
 * refreshed only after that.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ItemPanelStateHandler
extends BaseStateListener {

    final ItemPanel owner;

    ItemPanelStateHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onEnd() {
        owner.itemGrid.setItems(owner.getBagSlots());
        owner.refreshDetails();
    }
}
