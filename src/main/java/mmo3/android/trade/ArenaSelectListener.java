/*
 * Passes each selected tab index straight to the owning ranking panel's setMode, with no checks.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class ArenaSelectListener implements TabSelectListener {
	final RankingPanel owner;
	
	ArenaSelectListener(RankingPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onTabSelected(int index) {
		owner.setMode(index);
	}
}
