/*
 * Forwards each tab-strip selection to ExchangePage.switchTab for the page it was built with.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class ExchangeTabListener implements TabSelectListener {
	final ExchangePage panel;

	ExchangeTabListener(final ExchangePage panel) {
		this.panel = panel;
	}

	@Override
	public void onTabSelected(final int selected) {
		ExchangePage.switchTab(panel, selected);
	}
}
