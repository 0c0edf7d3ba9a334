/*
 * When the state ends, the item menu for the stored slot is opened. Its result goes to
 * showTeachTip together with the refresh flag.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ItemPanelTeachBagCallback
extends BaseStateListener {

    final ItemPanel owner;
    final int slot;
    final boolean refresh;

    ItemPanelTeachBagCallback(ItemPanel owner, int slot, boolean refresh) {
        this.owner = owner;
        this.slot = slot;
        this.refresh = refresh;
    }

    @Override
    public final void onEnd() {
        // The int slot is narrowed to short for showItemMenu.
        owner.showTeachTip(owner.showItemMenu((short) slot), refresh);
    }
}
