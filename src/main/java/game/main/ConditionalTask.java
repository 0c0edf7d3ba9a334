package game.main;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.list.BaseStateListener;

/**
 * Runs only while battle.actionState is 1 or lower. It sets the DJ flag and taps the catch button
 * for the player.
 */
final class ConditionalTask extends BaseStateListener {
    final BattleScreen battle;

    ConditionalTask(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        if (this.battle.actionState <= 1) {
            PlayerCharacter.setDJFlag();
            this.battle.buttonListener.onClick(this.battle.catchButton);
        }
    }
}
