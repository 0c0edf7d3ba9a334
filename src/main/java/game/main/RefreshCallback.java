package game.main;

import mmo3.android.ui.list.DestroyListener;

/**
 * On destroy, confirms the target, then moves the countdown back to the normal clock.
 */
final class RefreshCallback implements DestroyListener {
    final BattleScreen battle;

    RefreshCallback(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onDestroy() {
        this.battle.confirmTarget();
        this.battle.updateCountdown();
    }
}
