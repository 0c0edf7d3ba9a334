package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.DialogFactory;

final class ToggleAutoAttackAction implements ClickListener {
    final InfoPanel owner;
    
    ToggleAutoAttackAction(InfoPanel panel) {
        owner = panel;
    }
    
    @Override
    public final void onClick(ClickableView button) {
        // The VIP badge: the VIP dialog without an active VIP entry, the purchase dialog with
        // one (as VipToggleListener), both for the player's VIP entry.
        if (!GameState.instance.player.isVip()) {
            DialogFactory.createVipDialog(GameState.instance.player.task);
        } else {
            DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
        }
    }
}
