/*
 * On a result, attaches a listener to the returned tab panel that opens a pet skill view without a
 * pet once the panel's transition ends.
 */
package mmo3.android.trade;

import app.android.barrier.TabPanel;
import game.main.Packet;
import game.main.ResultListener;

final class ArenaRecordCallback implements ResultListener {
	final SkillReloadListener loader;
	
	ArenaRecordCallback(SkillReloadListener loader) {
		this.loader = loader;
	}

	@Override
	public final void onResult(Packet packet) {
		((TabPanel) packet.result).setStateListener(new ArenaOpenAction(this));
	}
}
