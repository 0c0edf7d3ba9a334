/*
 * On tab 0 or 1, saves the mission configuration and then shows a new SurroundNpcsScreen or
 * NearbyPlayersPanel; other indexes do nothing.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.trade.NearbyPlayersPanel;
import mmo3.android.trade.SurroundNpcsScreen;
import mmo3.android.ui.list.TabSelectListener;

final class TeamPanelListener implements TabSelectListener
{
	final TeamPanel panel;
	
	TeamPanelListener(TeamPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void onTabSelected(int index)
	{
		switch (index)
		{
		case 0:
			// Saving before the swap means each tab change stores the current settings, in
			// addition to the save TeamPanel.handleAction makes.
			GameState.saveMissionConfig();
			panel.setFlags((byte)0);
			panel.setLayout(new SurroundNpcsScreen());
			break;
		case 1:
			GameState.saveMissionConfig();
			panel.setFlags((byte)0);
			panel.setLayout(new NearbyPlayersPanel());
		default:
			break;
		}
	}
}
