/*
 * Maps settings tab ids 0–2 to a newly created page each time. Unlike the character and pet
 * listeners, it leaves the panel flags untouched, and any other id changes nothing.
 */
package app.android.barrier;

import mmo3.android.trade.SettingsPage;
import mmo3.android.trade.SettingsScreen;
import mmo3.android.trade.SystemMenuScreen;
import mmo3.android.ui.list.TabSelectListener;

final class SettingMenuListener implements TabSelectListener 
{ 
	final SettingMenu page;

	SettingMenuListener(SettingMenu page) {
		this.page = page;
	}
	
	@Override
	public final void onTabSelected(int id) { 
		switch(id) { 
		case 0: 
			page.setLayout(new SettingsPage()); 
			break; 
		case 1: 
			page.setLayout(new SettingsScreen() ); 
			break; 
		case 2: 
			page.setLayout(new SystemMenuScreen()); 
			break; 
		} 
	} 
}
