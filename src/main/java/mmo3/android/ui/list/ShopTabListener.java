/*
 * Builds the shop's item list from a category when its tab is chosen.
 */
package mmo3.android.ui.list;

import java.util.Vector;

import mmo3.android.archive.Layout;

final class ShopTabListener implements TabSelectListener {
	
	final ShopPanel panel;
	
	ShopTabListener(ShopPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTabSelected(int index) {
		if (panel.tabCategory == null || index < 0 || index > panel.tabCategory.length - 1 ) {
			return;
		}
		// Turns the visible tab position into a category, then builds rows of height
		// lineHeight*5/2 (lineHeight 20 gives 50); an empty category leaves the list alone.
		index = panel.tabCategory[index];
		Vector item = panel.itemsByTab[index];
		if (item != null && item.size() > 0 && panel.itemList != null) {
			panel.itemList.appendItems(MenuList.createItems(item, panel.rightWidth, (Layout.lineHeight * 5) >> 1, false, null));
			if(panel.listScrollArea != null){
				panel.listScrollArea.reset();
			}
		}
	}

}
