package game.main;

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
    }
}
