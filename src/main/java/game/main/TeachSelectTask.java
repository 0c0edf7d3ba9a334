/*
 * Guide step: when its state ends it clears the player's inDialog flag, taps the third shortcut
 * slot and shows the teach tip anchored on that slot, whose TeachCallback taps the slot again.
 */
package game.main;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;
import mmo3.dialog.SchoolTips;

final class TeachSelectTask extends BaseStateListener {
    final BattleScreen battle;

    TeachSelectTask(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onEnd() {
        GameState.instance.player.inDialog = false;
        this.battle.buttonListener.onClick(this.battle.skillSlots[2]);
        SchoolTips.showTextById(R.string.tip_teach_select_target, this.battle.skillSlots[2], new TeachCallback(this));
    }
}
