/*
 * Builds the team window with an NPC tab and a player tab, opening on the player tab, and saves
 * the mission configuration each time the panel handles an action.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class TeamPanel extends TabPanel
{
	private static final String[] tabNames;
	private TabSelectListener listener;
	
	public TeamPanel()
	{
		super(12019, MainActivity.instance.getString(R.string.team_g));
		listener = new TeamPanelListener(this);
		setTabs(tabNames, listener);
		setSelectedTab(1);
	}
	
	@Override
	public final void handleAction()
	{
		super.handleAction();
		GameState.saveMissionConfig();
	}
	
	/**
	 * Built once at class load, which requires MainActivity.instance to be set by then.
	 */
	static
	{
		String[] arrayOfString = new String[2];
		arrayOfString[0] = MainActivity.instance.getString(R.string.npc);
		arrayOfString[1] = MainActivity.instance.getString(R.string.player);
		tabNames = arrayOfString;
	}
}
