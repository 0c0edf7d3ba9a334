/*
 * Builds the pet panel's tab content from page.pet, mirroring CharacterMenuListener but with three
 * tabs.
 */
package app.android.barrier;

import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PetInfoPanel;
import mmo3.android.trade.PetSkillView;
import mmo3.android.ui.list.TabSelectListener;

final class PetMenuListener2 implements TabSelectListener 
{ 
	final PetMenu page;

	PetMenuListener2(PetMenu page) {
		this.page = page;
	}
	
	@Override
	public final void onTabSelected(int id) { 
		// Equip (0) and skill (2) use flag value 16 and data (1) uses 0; any other id does
		// nothing.
		switch(id) { 
		case 0: 
			page.setFlags((byte) 16);
			page.setLayout(new ItemPanel(page.pet)); 
			break; 
		case 1: 
			page.setFlags((byte)0);
			page.setLayout(new PetInfoPanel(page.pet)); 
			break; 
		case 2: 
			page.setFlags((byte) 16);
			page.setLayout(new PetSkillView(page.pet)); 
			break; 
		} 
	} 
}
