package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

/**
 * Switches the visible widgets of the page when a tab is selected.
 */

final class TabListener implements TabSelectListener {

	TabListener(ArenaPage panel) {
		this.panel = panel;
	}

	@Override
	public void onTabSelected(int tabIndex) {
		// While the page is locked, tab changes leave every widget as it is.
		if (panel.locked) {
			return;
		}

		// Only tab 2 shows the B side; every other index, including 3 and out-of-range ones, shows
		// the A side.
		if (tabIndex == 2) {
			panel.sideA1.setActive(false);
			panel.sideA2.setActive(false);
			panel.sideA3.setActive(false);
			panel.sideA4.setActive(false);
			panel.sideB1.setActive(true);
			panel.sideB2.setActive(true);
			panel.sideB3.setActive(true);
			panel.sideB4.setActive(true);
		} else {
			panel.sideA1.setActive(true);
			panel.sideA2.setActive(true);
			panel.sideA3.setActive(true);
			panel.sideA4.setActive(true);
			panel.sideB1.setActive(false);
			panel.sideB2.setActive(false);
			panel.sideB3.setActive(false);
			panel.sideB4.setActive(false);
		}
		
		// Tab 3 swaps the six list rows for the seven detail widgets. Indexes 0 to 2 restore the
		// list and pass the index on to showList. Any other index leaves both groups untouched.
		if (tabIndex == 3) {
			panel.listItemA.setActive(false);
			panel.listItemB.setActive(false);
			panel.listItemC.setActive(false);
			panel.listItemD.setActive(false);
			panel.listItemE.setActive(false);
			panel.listItemF.setActive(false);
			panel.detailA.setActive(true);
			panel.detailB.setActive(true);
			panel.detailC.setActive(true);
			panel.detailD.setActive(true);
			panel.detailE.setActive(true);
			panel.detailF.setActive(true);
			panel.detailG.setActive(true);
			
			ArenaPage.sendMatchRequest(panel);
		} else if (tabIndex >= 0 && tabIndex < 3) {
			panel.listItemA.setActive(true);
			panel.listItemB.setActive(true);
			panel.listItemC.setActive(true);
			panel.listItemD.setActive(true);
			panel.listItemE.setActive(true);
			panel.listItemF.setActive(true);
			panel.detailA.setActive(false);
			panel.detailB.setActive(false);
			panel.detailC.setActive(false);
			panel.detailD.setActive(false);
			panel.detailE.setActive(false);
			panel.detailF.setActive(false);
			panel.detailG.setActive(false);
			ArenaPage.switchTab(panel, tabIndex);
		}
	}

	final ArenaPage panel;
}
