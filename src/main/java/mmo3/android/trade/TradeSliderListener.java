/*
 * Switches the shop list to another page, resets the selection to the first entry and refreshes
 * the panel.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TradeSliderListener implements TabSelectListener {
	final ShopPanel window;

	TradeSliderListener(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void onTabSelected(final int pageIndex) {
		// The page's start offset is pageIndex times 32 plus 20, so page 1 starts at 52.
		this.window.bagOffset = pageIndex * 32 + 20;
		if (this.window.selectedIndex != 0) {
			this.window.selectedIndex = 0;
		}

		this.window.itemList.setItems(this.window.getPageItems());
		this.window.refresh();
	}
}
