/*
 * When its state ends, it empties both Packet pools and then sends command 0 through
 * GameView.sendCommand; flag is always 0.
 */
package game.main;

import mmo3.android.ui.list.BaseStateListener;

final class LogoutTask extends BaseStateListener {
	final Packet   packet;
	final byte   flag;

	LogoutTask(final Packet p) {
		packet = p;
		flag = 0;
	}

	@Override
	public final void onEnd() {
		Packet.clearPackagePool();
		Packet.clearPacketPool();
		GameView.sendCommand(flag);
	}
}
