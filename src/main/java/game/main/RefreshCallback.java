package game.main;

import mmo3.android.ui.list.DestroyListener;

/**
 * On destroy, runs access$2000 before resuming the battle.
 */
final class RefreshCallback implements DestroyListener {
    final BattleScreen battle;

    RefreshCallback(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onDestroy() {
        this.battle.confirmTarget();
        this.battle.resume();
    }
}
