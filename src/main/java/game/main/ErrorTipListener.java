/*
 * When the state it listens to ends, passes the stored type byte to GameView.sendCommand.
 */
package game.main;

import mmo3.android.ui.list.BaseStateListener;

final class ErrorTipListener extends BaseStateListener {
	final GameView controller;
	final byte type;

	ErrorTipListener(GameView controller, byte type) {
		this.controller = controller;
		this.type = type;
	}

	@Override
	public final void onEnd() {
		GameView.sendCommand(this.type);
	}
}
