package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * When the state ends, the guide arrow moves to the main button.
 */
final class ActionTask extends BaseStateListener {
    final BattleScreen battle;

    ActionTask(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        this.battle.guideArrow.pointTo(this.battle.mainButton);
    }
}
