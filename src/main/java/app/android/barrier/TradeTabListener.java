/*
 * Switches the owning TradePanel's layout by tab index. Tabs 0, 1 and 4 set flag 0x10, and tabs 2
 * and 3 set flag 0. Tabs 0 and 1 are the plain and true-argument forms of ConsignmentWindow, and
 * tabs 2 and 3 are the same for TradePage. Other indices do nothing.
 */
package app.android.barrier;

import mmo3.android.trade.ConsignPage;
import mmo3.android.trade.ConsignmentWindow;
import mmo3.android.trade.TradePage;
import mmo3.android.ui.list.TabSelectListener;

final class TradeTabListener implements TabSelectListener {

	TradeTabListener(TradePanel panel) {
		owner = panel;
	}

	@Override
	public final void onTabSelected(int index) {
		switch (index) {
		case 0:
			owner.setFlags((byte) 0x10);
			owner.setLayout(new ConsignmentWindow());
			break;
		case 1:
			owner.setFlags((byte) 0x10);
			owner.setLayout(new ConsignmentWindow(true));
			break;
		case 2:
			owner.setFlags((byte) 0);
			owner.setLayout(new TradePage());
			break;
		case 3:
			owner.setFlags((byte) 0);
			owner.setLayout(new TradePage(true));
			break;
		case 4:
			owner.setFlags((byte) 0x10);
			owner.setLayout(new ConsignPage());
			break;
		}
	}

	private final TradePanel owner;

}
