/*
 * Swaps the SocietyPanel's layout to a new page for each tab from 0 to 4, creating a fresh page
 * every time a tab is selected.
 */
package app.android.barrier;

import mmo3.android.trade.ArenaPage;
import mmo3.android.trade.FriendListPanel;
import mmo3.android.trade.GuildListScreen;
import mmo3.android.trade.PeddleShelfScreen;
import mmo3.android.trade.RankingPanel;
import mmo3.android.ui.list.TabSelectListener;

final class SocietyPanelListener implements TabSelectListener
{
	final SocietyPanel panel;
	
	SocietyPanelListener(SocietyPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void onTabSelected(int index)
	{
		// Indexes outside 0 to 4 change neither the flags nor the layout.
		switch (index)
		{
		case 0:
			this.panel.setFlags((byte)0);
			this.panel.setLayout(new GuildListScreen());
			break;
		case 1:
			this.panel.setFlags((byte)0);
			this.panel.setLayout(new FriendListPanel());
			break;
		case 2:
			// Only the peddle tab uses flag 16; the other tabs set the flags to 0 before their
			// page is installed.
			this.panel.setFlags((byte)16);
			this.panel.setLayout(new PeddleShelfScreen());
			break;
		case 3:
			this.panel.setFlags((byte)0);
			this.panel.setLayout(new ArenaPage());
			break;
		case 4:
			this.panel.setFlags((byte)0);
			this.panel.setLayout(new RankingPanel());
		default:
			break;
		}
	}
}
