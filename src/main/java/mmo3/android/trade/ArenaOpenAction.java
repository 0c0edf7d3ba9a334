/*
 * When the watched transition ends, replaces the layout of the loader's owner with a new pet skill
 * view built without a pet.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ArenaOpenAction extends BaseStateListener {
	final ArenaRecordCallback callback;

	ArenaOpenAction(ArenaRecordCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onEnd() {
		callback.loader.owner.model.setLayout(new PetSkillView());
	}
}
