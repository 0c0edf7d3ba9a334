/*
 * Reacts to a choice in the MissionPanel's mission list, records the chosen index and opens the
 * detail view matching the selected row.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnItemChosenListener;

final class ItemSelectHandler implements OnItemChosenListener {
	
	final MissionPanel owner;

	ItemSelectHandler(final MissionPanel missionPanel) {
		owner = missionPanel;
	}

	@Override
	public final void onItemChosen(final int groupId, final int itemId) {
		owner.selectedIndex = itemId;
		if (owner.mode == 0) {
			ClickableView cv = owner.missionList
					.notifySelect(groupId, itemId);
			if (cv != null) {
				owner.selectedItem = cv;
				// In mode 0 the id's flag bits pick the row type, tested in this order: 32768
				// mall, 65536 gift, 131072 prop, otherwise a quest row. For example, 65536 | 2
				// opens a GiftItem.
				if ((itemId & 32768) != 0) {
					// mall item
					MallItem mallItem = (MallItem) cv;
					MissionPanel.selectMallItem(owner,
							mallItem);

				} else if ((itemId & 65536) != 0) {
					// mail item
					GiftItem giftItem = (GiftItem) cv;
					MissionPanel.selectGiftItem(owner, giftItem);
				} else if ((itemId & 131072) != 0) {
					// prop item
					PropItem mail = (PropItem) cv;
					MissionPanel.selectPropItem(owner, mail);
				} else {
					CurrencyItem lvi = (CurrencyItem) cv;
					MissionPanel.showMissionDetail(owner, lvi
							.getQuest());
				}
			}
		} else {
			// In other modes only groups 7 and 8 act, setting showAccepted true or false before
			// showing the quest; groupId -1 is ignored.
			if (groupId != -1) {
				final ClickableView cv = owner.missionList
						.notifySelect(groupId, itemId);
				if (cv != null) {
					switch (groupId) {
					case 7:
						owner.showAccepted = true;
						final CurrencyItem lvi = (CurrencyItem) cv;
						MissionPanel.showMissionDetail(owner, lvi
								.getQuest());
						break;
					case 8:
						owner.showAccepted = false;
						final CurrencyItem lvi2 = (CurrencyItem) cv;
						MissionPanel.showMissionDetail(owner, lvi2
								.getQuest());
						break;
					}
				}
			}
		}
	}

}
