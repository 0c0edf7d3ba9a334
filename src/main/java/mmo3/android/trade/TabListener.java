/*
 * Switches which arena page widgets are active for the chosen tab. Tab 2 shows the weekly values
 * and any other index the daily ones. Tab 3 replaces the ranking table with the item widgets and
 * sends a match request, while tabs 0 to 2 bring the table back and call switchTab.
 */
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
		// With the wide layout, tab changes leave every widget as it is.
		if (panel.wideLayout) {
			return;
		}

		// After this branch, the daily and weekly widgets are always in opposite states.
		if (tabIndex == 2) {
			panel.dailyRankingTitle.setActive(false);
			panel.dailyRankingValue.setActive(false);
			panel.dailyFractionTitle.setActive(false);
			panel.dailyFractionValue.setActive(false);
			panel.weeklyRankingTitle.setActive(true);
			panel.weeklyRankingValue.setActive(true);
			panel.weeklyFractionTitle.setActive(true);
			panel.weeklyFractionValue.setActive(true);
		} else {
			panel.dailyRankingTitle.setActive(true);
			panel.dailyRankingValue.setActive(true);
			panel.dailyFractionTitle.setActive(true);
			panel.dailyFractionValue.setActive(true);
			panel.weeklyRankingTitle.setActive(false);
			panel.weeklyRankingValue.setActive(false);
			panel.weeklyFractionTitle.setActive(false);
			panel.weeklyFractionValue.setActive(false);
		}
		
		// Indexes outside 0 to 3 only swap the daily and weekly widgets and send nothing.
		if (tabIndex == 3) {
			panel.headingRanking.setActive(false);
			panel.headingName.setActive(false);
			panel.headingSchool.setActive(false);
			panel.headingLevel.setActive(false);
			panel.headingFraction.setActive(false);
			panel.rankScroll.setActive(false);
			panel.typeTitle.setActive(true);
			panel.rankingTitle.setActive(true);
			panel.item1Title.setActive(true);
			panel.item2Title.setActive(true);
			panel.item3Title.setActive(true);
			panel.itemScroll.setActive(true);
			panel.itemMenu.setActive(true);
			
			// The request is sent only after the item widgets are active.
			ArenaPage.sendMatchRequest(panel);
		} else if (tabIndex >= 0 && tabIndex < 3) {
			panel.headingRanking.setActive(true);
			panel.headingName.setActive(true);
			panel.headingSchool.setActive(true);
			panel.headingLevel.setActive(true);
			panel.headingFraction.setActive(true);
			panel.rankScroll.setActive(true);
			panel.typeTitle.setActive(false);
			panel.rankingTitle.setActive(false);
			panel.item1Title.setActive(false);
			panel.item2Title.setActive(false);
			panel.item3Title.setActive(false);
			panel.itemScroll.setActive(false);
			panel.itemMenu.setActive(false);
			// switchTab receives the raw index 0, 1 or 2 once the ranking table is active again.
			ArenaPage.switchTab(panel, tabIndex);
		}
	}

	final ArenaPage panel;
}
