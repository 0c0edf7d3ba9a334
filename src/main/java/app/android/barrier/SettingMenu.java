/*
 * Three-tab settings panel whose tab switches go to SettingMenuListener. Unlike the character
 * menu, it sets no starting tab.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class SettingMenu extends TabPanel { 
	
	private TabSelectListener listener = new SettingMenuListener(this);
	
	/**
	 * Built once at class load, and the index order gives the tab ids: 0 game, 1 system, 2 help.
	 */
	private static final String[] labels = { 
		MainActivity.instance.getString(R.string.game), 
		MainActivity.instance.getString(R.string.system), 
		MainActivity.instance.getString(R.string.help) 
	}; 
	
	public SettingMenu() { 
		super(12014,  MainActivity.instance.getString(R.string.setting)); 
		setTabs(labels,listener); 
	} 
}
