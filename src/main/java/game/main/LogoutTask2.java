package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * On end, shows the panel chosen by the type byte given at construction.
 */
final class LogoutTask2 extends BaseStateListener {
	final GameView controller;
	final byte type;

	LogoutTask2(GameView controller, byte type) {
		this.controller = controller;
		this.type = type;
	}

	@Override
	public final void onEnd() {
		GameView.showPanel(this.type);
	}
}
