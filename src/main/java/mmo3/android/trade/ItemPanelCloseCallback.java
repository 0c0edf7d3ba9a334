package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ItemPanelCloseCallback
extends BaseStateListener {

    final ItemPanel owner;

    ItemPanelCloseCallback(ItemPanel owner) {
        this.owner = owner;
    }

    /**
     * When the level warning closes, the panel's item details are shown again.
     */
    @Override
    public final void onEnd() {
        owner.refreshDetails();
    }
}
