/*
 * Forwards each selection on the friend list's tab strip to selectTab, which resets the paging
 * counters and loads that tab.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TabSelectListener2 implements TabSelectListener {

	TabSelectListener2(FriendListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onTabSelected(int tabIndex) {
		panel.selectTab(tabIndex);
	}

	final FriendListPanel panel;
}
