/*
 * Handles taps on battle command buttons: while the battle is visible or defaultState is -1, it
 * plays a click sound and may pass the button on to onCommandClicked; otherwise the tap is
 * ignored, without sound.
 */
package game.main;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class AttackResultListener implements ClickListener {
    final BattleScreen battle;

    AttackResultListener(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onClick(ClickableView list) {
        if (this.battle.battleVisible || this.battle.defaultState == -1) {
            SoundManager.playSound(R.raw.audio_11);
            int zOrder = list.zOrder;
            // zOrder 14 and 16 always go through. Other buttons go through only while isAutoAvailable
            // returns false.
            if (zOrder == 14 || zOrder == 16 || zOrder == 14 || !BattleScreen.isAutoAvailable(this.battle)) {
                BattleScreen.onCommandClicked(this.battle, list);
            }
        }
    }
}
