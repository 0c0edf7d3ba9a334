/*
 * Menu callback that packs the chosen action and value into one packet and sends it, passing an
 * ArenaRecordCallback that wraps this listener to GameState.sendPacket.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.dialog.MenuCallback;
import game.main.GameView;
import game.main.Packet;

final class SkillReloadListener implements MenuCallback {
	final PetSkillView owner;

	SkillReloadListener(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onSelect(short action, byte value) {
		Packet packet = Packet.packShortByte(action, value);
		GameState.sendPacket(packet, new ArenaRecordCallback(this));
		GameView.send(true, packet);
	}
}
