/*
 * Forwards each selected tab index to the pet skill view's static selectSkillType for the owning
 * view.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class ArenaIndexListener implements TabSelectListener {
	final PetSkillView owner;
	
	ArenaIndexListener(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onTabSelected(int index) {
		PetSkillView.selectSkillType(owner, index);
	}
}
