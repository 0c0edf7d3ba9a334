package game.main;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.list.BaseStateListener;

/**
 * Runs only while battle.phase is 1 or lower. It sets the DJ flag and points the arrow at
 * nextButton.
 */
final class ConditionalTask extends BaseStateListener {
    final BattleScreen battle;

    ConditionalTask(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        if (this.battle.phase <= 1) {
            PlayerCharacter.setDJFlag();
            this.battle.guideArrow.pointTo(this.battle.nextButton);
        }
    }
}
