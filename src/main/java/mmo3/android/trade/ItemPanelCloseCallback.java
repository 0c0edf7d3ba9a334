package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;
import game.main.GameView;

final class ItemPanelCloseCallback
extends BaseStateListener {

    final ItemPanel owner;

    ItemPanelCloseCallback(ItemPanel owner) {
        this.owner = owner;
    }

    /**
     * When the listener ends, the current view's mode is reset to 0.
     */
    @Override
    public final void onEnd() {
        (GameView.instance).resetMode((byte) 0);
    }
}
