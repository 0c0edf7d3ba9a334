package mmo3.android.trade;

import mmo3.android.ui.list.StateListener;

/**
 * Loads the next ranking page when scrolling reaches the end.
 */
final class RankingListStateListener implements StateListener {
	final RankingPanel owner;
	
	RankingListStateListener(RankingPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged(boolean stillActive) {
		// Loading needs an active state, a scroll bar at least as tall as the list, and a
		// row count other than the total.
		if (stillActive && owner.scrollBar.height >= owner.rankList.height && 
				owner.totalCount != owner.scrollBar.getItemCount()) {
			// Example: start 20 and page size 10 with 35 entries in total request more, because 30
			// < 35.
			if (owner.startIndex + owner.pageSize < owner.totalCount) {
				owner.requestPage((byte) (owner.mode + 1));
			}
		}
	}
}
