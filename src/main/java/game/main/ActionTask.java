package game.main;

import game.android.battle.GameState;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.list.BaseStateListener;

/**
 * When the guide ends, the first shortcut slot is tapped for the player.
 */
final class ActionTask extends BaseStateListener {
    final BattleScreen battle;

    ActionTask(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        this.battle.buttonListener.onClick(this.battle.skillSlots[0]);
        // The guide's fight step is done: kept (guideAttack) with the settings the server holds.
        GameState.shortcutTutorialPending = false;
        PlayerCharacter.finishTutorialStep();
        GameState.sendSettings();
    }
}
