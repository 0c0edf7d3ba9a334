/*
 * When its state ends, it clears GameState.lastMessage and saves the mission config. It then
 * switches with GameView.sendCommand to the screen byte given at construction, and only after that
 * empties both Packet pools.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class ServerSwitchTask extends BaseStateListener {
	final Packet	packet;
	final byte	flag;

	ServerSwitchTask(final Packet owner, final byte screen) {
		packet = owner;
		flag = screen;
	}

	@Override
	public final void onEnd() {
		GameState.lastMessage = "";
		GameState.saveMissionConfig();
		GameView.sendCommand(flag);
		Packet.clearPackagePool();
		Packet.clearPacketPool();
	}
}
