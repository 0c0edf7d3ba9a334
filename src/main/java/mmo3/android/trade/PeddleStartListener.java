/*
 * Click handler for the stall screen. Every click plays a sound, but only code 1 does anything: it
 * opens the start-peddling confirmation, or shows a tip if the player is already peddling.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

/**
 * 摆摊界面的事件监听器
 */
final class PeddleStartListener implements ClickListener {
	final PeddleShelfScreen owner;

	PeddleStartListener(PeddleShelfScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(ClickableView item) {
		SoundManager.playSound(R.raw.audio_11);
		switch (item.zOrder) {
		case 1:
			// While a stall is active, the tip appears instead of a second confirmation.
			if (!GameState.instance.player.isPeddling()) {
				PeddleShelfScreen.showPeddleConfirm(owner);
			} else {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_have_peddled));
			}
			break;
		default:
			break;
		}
	}

}
