/*
 * Builds the social window as a tab panel with guild, friend, peddle, arena and ranking tabs
 * handled by a SocietyPanelListener, opening on the given tab or on tab 0.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class SocietyPanel extends TabPanel
{
	private static final String[] tabNames;
	private TabSelectListener listener;
	
	public SocietyPanel()
	{
		this(0);
	}
	
	public SocietyPanel(int selected)
	{
		super(12013, MainActivity.instance.getString(R.string.society));
		listener = new SocietyPanelListener(this);
		selectedTab = selected;
		setTabs(tabNames, listener);
	}
	
	/**
	 * The tab names are read once, when the class loads, so MainActivity.instance must already
	 * exist then and later string changes are not picked up.
	 */
	static
	{
		String[] arrayOfString = new String[5];
		arrayOfString[0] = MainActivity.instance.getString(R.string.guild);
		arrayOfString[1] = MainActivity.instance.getString(R.string.friend);
		arrayOfString[2] = MainActivity.instance.getString(R.string.peddle);
		arrayOfString[3] = MainActivity.instance.getString(R.string.arena_manu);
		arrayOfString[4] = MainActivity.instance.getString(R.string.ranking);
		tabNames = arrayOfString;
	}
}
