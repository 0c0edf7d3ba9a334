/*
 * When the watched transition ends, replaces the owner's layout with a new pet skill view built
 * for the same pet.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ArenaDetailOpenAction extends BaseStateListener {
	final ArenaDetailCallback callback;

	ArenaDetailOpenAction(ArenaDetailCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onEnd() {
		callback.owner.model.setLayout(new PetSkillView(callback.owner.pet));
	}
}
