/*
 * Ends the tutorial step by pressing the battle's first skill slot through its button listener,
 * then clears confirmed, unlocks GameState input and calls PlayerCharacter.setDlFlag.
 */
package game.main;

import mmo3.android.actor.PlayerCharacter;
import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class TutorialTargetListener extends BaseStateListener {
    final BattleScreen battle;

    TutorialTargetListener(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        this.battle.buttonListener.onClick(this.battle.skillSlots[0]);
        this.battle.confirmed = false;
        // Input unlocks only after the slot click above has run.
        GameState.inputLocked = false;
        PlayerCharacter.setDlFlag();
    }
}
