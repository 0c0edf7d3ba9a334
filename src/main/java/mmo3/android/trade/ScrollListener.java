/*
 * Asks the friend list panel for its next page when the list is scrolled to its end.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.StateListener;

final class ScrollListener implements StateListener {

	ScrollListener(FriendListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onStateChanged(boolean atEnd) {
		// the recent list is not paged
		if (atEnd && panel.requestType != 0) {
			// All three must hold: the rows fill the view, fewer rows than the total are loaded,
			// and the next offset stays below the total. Offset 20, step 20 and total 45 pass; a
			// total of 40 does not.
			if (panel.scroller.height >= panel.list.height
					&& panel.itemCount != panel.scroller.getItemCount()
					&& panel.scrollOffset + panel.scrollStep < panel.itemCount) {
				panel.sendTabRequest((byte) panel.tabIndex);
			}
		}
	}

	final FriendListPanel panel;
}
