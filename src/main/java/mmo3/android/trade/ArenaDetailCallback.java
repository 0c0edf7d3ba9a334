/*
 * On a result, attaches a state listener to the returned tab panel that reopens the pet skill view
 * for the owner's pet.
 */
package mmo3.android.trade;

import app.android.barrier.TabPanel;
import game.main.Packet;
import game.main.ResultListener;

final class ArenaDetailCallback implements ResultListener {
	final PetSkillView owner;
	
	ArenaDetailCallback(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(Packet packet) {
		((TabPanel) packet.result).setStateListener(new ArenaDetailOpenAction(this));
	}
}
