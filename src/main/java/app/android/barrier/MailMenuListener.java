/*
 * Tab listener for MailMenu: tab 0 sets flags 0 and shows a new MailScreen, tab 1 sets flags 1 and
 * shows a new GmFeedbackPanel; other indexes do nothing.
 */
package app.android.barrier;

import mmo3.android.trade.GmFeedbackPanel;
import mmo3.android.trade.MailScreen;
import mmo3.android.ui.list.TabSelectListener;

final class MailMenuListener implements TabSelectListener {

	final MailMenu menu;

	MailMenuListener(MailMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onTabSelected(int btnIndex) {
		switch (btnIndex) {
			case 0:
				menu.setFlags((byte) 0);
				menu.setLayout(new MailScreen());
				break;
			case 1:
				menu.setFlags((byte) 1);
				menu.setLayout(new GmFeedbackPanel());
				break;
			default:
				break;
		}
	}
}
