/*
 * Opens the matching detail view on MissionPanel when a row is touched, picking the row type from
 * the panel's mode.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemTouchHandler implements OnSelectListener {
	
	final MissionPanel owner;

	ItemTouchHandler(final MissionPanel missionPanel) {
		owner = missionPanel;
	}

	@Override
	public final void onItemSelected(final ClickableView item, final int idx) {
		switch (owner.mode) {
		case 0: {
			// Mode 0 tests the same flag bits as ItemSelectHandler, but on the row's zOrder; modes
			// 2, 3 and 4 each assume one row type, and any other mode does nothing.
			if ((item.zOrder & 32768) != 0) {
				// mall item
				MallItem mallItem = (MallItem) item;
				MissionPanel.selectMallItem(owner, mallItem);

			} else if ((item.zOrder & 65536) != 0) {
				// mail item
				GiftItem mail = (GiftItem) item;
				MissionPanel.selectGiftItem(owner, mail);
			} else if ((item.zOrder & 131072) != 0) {
				// prop item
				PropItem prop = (PropItem) item;
				MissionPanel.selectPropItem(owner, prop);

			} else {
				CurrencyItem lvi = (CurrencyItem) item;
				MissionPanel.showMissionDetail(owner, lvi
						.getQuest());
			}
			break;
		}
		case 2: {
			GiftItem mail = (GiftItem) item;
			MissionPanel.selectGiftItem(owner, mail);
			break;
			
		}
		case 3: {
			MallItem mallItem = (MallItem) item;
			MissionPanel.selectMallItem(owner, mallItem);
			break;
			
		}
		case 4: {
			CurrencyItem lvi = (CurrencyItem) item;
			MissionPanel.showMissionDetail(owner, lvi.getQuest());
			break;
			
		}
		}
	}

}
