/*
 * When the state ends, the given view is deselected. Then one of two player guide flags is
 * cleared, a matching PlayerCharacter flag is set, and the panel's menu buttons are refreshed.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelTeachDialogCallback
extends BaseStateListener {

    final ClickableView item;
    final ItemPanel owner;
    final boolean enable;

    ItemPanelTeachDialogCallback(ItemPanel owner, ClickableView item, boolean enable) {
        this.owner = owner;
        this.item = item;
        this.enable = enable;
    }

    @Override
    public final void onEnd() {
        item.setSelected(false);
        // When enable is true, guideWaiting is cleared and setChatFlag is called. When it is
        // false, guideQueued is cleared and setSystemFlag is called.
        if (enable) {
            GameState.instance.player.guideWaiting = false;
            PlayerCharacter.setChatFlag();
        } else {
            GameState.instance.player.guideQueued = false;
            PlayerCharacter.setSystemFlag();
        }
        // This runs after both branches, so the buttons are rebuilt only once the player flags
        // have changed.
        owner.refreshMenuButtons();
    }
}
