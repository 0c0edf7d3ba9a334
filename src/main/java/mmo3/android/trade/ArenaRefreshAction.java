/*
 * When the watched transition ends, fires a click on the owner's teach button to rerun its
 * handling.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class ArenaRefreshAction extends BaseStateListener {
	final PetSkillView owner;

	ArenaRefreshAction(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onEnd() {
		owner.teachButton.fireClick();
	}
}
