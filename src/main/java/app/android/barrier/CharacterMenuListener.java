/*
 * Swaps the character panel's content when a tab is chosen, creating a fresh panel for that tab
 * each time.
 */
package app.android.barrier;

import mmo3.android.trade.AttributePanel2;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PetInfoPanel;
import mmo3.android.trade.PetSkillView;
import mmo3.android.trade.ShortcutPanel;
import mmo3.android.ui.list.TabSelectListener;

final class CharacterMenuListener implements TabSelectListener 
{ 
	final CharacterMenu page;

	CharacterMenuListener(CharacterMenu page) {
		this.page = page;
	}
	
	@Override
	public final void onTabSelected(int id) { 
		// Ids follow the label order in CharacterMenu, 0 equip through 4 shortcut. Equip and skill
		// set flag value 16 and the others set 0; an id outside 0–4 leaves the panel unchanged.
		switch(id) { 
		case 0: 
			page.setFlags((byte) 16);
			page.setLayout(new ItemPanel()); 
			break; 
		case 1: 
			page.setFlags((byte)0);
			page.setLayout(new PetInfoPanel()); 
			break; 
		case 2:
			page.setFlags((byte)0);
			page.setLayout(new AttributePanel2()); 
			break;
		case 3: 
			page.setFlags((byte) 16);
			page.setLayout(new PetSkillView()); 
			break; 
		case 4: 
			page.setFlags((byte)0);
			page.setLayout(new ShortcutPanel()); 
			break; 
		} 
	} 
}
