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
        // Starts or stops auto attack depending on the current state, passing the role's
        // attackSkill in both cases.
        if (!GameState.instance.player.isAutoAttacking()) {
            DialogFactory.startAutoAttack(GameState.instance.player.attackSkill);
        } else {
            DialogFactory.stopAutoAttack(GameState.instance.player.attackSkill);
        }
    }
}
