/*
 * Holds the battle screen so its catch guide can start once the widget this listener watches is
 * destroyed.
 */
package game.main;

import mmo3.android.ui.list.DestroyListener;

/**
 * On destroy, runs showCatchGuide on the battle.
 */
final class ReloadTask2 implements DestroyListener {
    final BattleScreen battle;

    ReloadTask2(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onDestroy() {
        this.battle.showCatchGuide();
    }
}
