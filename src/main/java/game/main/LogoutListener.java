/*
 * When its state ends, clears the controller's logout dialog through GameView.clearLogoutDialog
 * and then sends command 1.
 */
package game.main;

import mmo3.android.ui.list.BaseStateListener;

final class LogoutListener extends BaseStateListener {
	final GameView controller;

	LogoutListener(GameView controller) {
		this.controller = controller;
	}

	@Override
	public final void onEnd() {
		GameView.clearLogoutDialog(this.controller);
		GameView.sendCommand((byte) 1);
	}
}
