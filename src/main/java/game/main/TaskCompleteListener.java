/*
 * When its state ends, replaces the player's pending actions with a single packet holding the
 * source npc's tileId cast to a byte. It then clears the player's paused flag.
 */
package game.main;

import mmo3.android.actor.Npc;
import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class TaskCompleteListener extends BaseStateListener {
	final GameView controller;
	final Npc source;

	TaskCompleteListener(GameView controller, Npc source) {
		this.controller = controller;
		this.source = source;
	}

	@Override
	public final void onEnd() {
		GameState.instance.player.pendingActions.clear();
		// The byte cast keeps only the low 8 bits, so a tileId of 300 becomes 44.
		Packet packet = Packet.packByte((byte) this.source.tileId);
		GameState.instance.player.pendingActions.addElement(packet);
		GameState.instance.player.paused = false;
	}
}
