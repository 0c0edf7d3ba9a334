package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * On end, resets battle state first, then shows panel 1.
 */
final class ResetTask extends BaseStateListener {
	final GameView controller;

	ResetTask(GameView controller) {
		this.controller = controller;
	}

	@Override
	public final void onEnd() {
		GameView.resetBattleState(this.controller);
		GameView.showPanel((byte) 1);
	}
}
