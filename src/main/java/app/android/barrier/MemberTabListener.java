/*
 * Switches the owning MemberInfoPanel's layout by tab index, building each page from the panel's
 * target building. Tab 0 sets flag 1 and tabs 1 to 3 set flag 0. Tabs 1 and 3 both use
 * GuildMemberPage, told apart by mode byte 1 or 3. Other indices are ignored.
 */
package app.android.barrier;

import mmo3.android.trade.GuildMemberPage;
import mmo3.android.trade.GuildPanel;
import mmo3.android.trade.MailDetailPage;
import mmo3.android.ui.list.TabSelectListener;

final class MemberTabListener implements TabSelectListener {

	MemberTabListener(MemberInfoPanel panel) {
		owner = panel;
	}

	@Override
	public final void onTabSelected(int index) {
		switch (index) {
		case 0:
			owner.setFlags((byte) 1);
			owner.setLayout(new GuildPanel(owner.target));
			break;
		case 1:
			owner.setFlags((byte) 0);
			owner.setLayout(new GuildMemberPage(owner.target, (byte) 1));
			break;
		case 2:
			owner.setFlags((byte) 0);
			owner.setLayout(new MailDetailPage(owner.target));
			break;
		case 3:
			owner.setFlags((byte) 0);
			owner.setLayout(new GuildMemberPage(owner.target, (byte) 3));
			break;
		}
	}

	private final MemberInfoPanel owner;
}
