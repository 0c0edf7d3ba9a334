/*
 * Three-tab panel for one pet item, like CharacterMenu but holding the pet so that
 * PetMenuListener2 can build each tab's view for it.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import game.android.battle.EquipItem;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class PetMenu extends TabPanel { 

	/**
	 * Read by PetMenuListener2 whenever a tab is selected.
	 */
	EquipItem pet;
	
	private TabSelectListener listener = new PetMenuListener2(this);

	private static final String[] labels = {  		
	    MainActivity.instance.getString(R.string.equip), 
	    MainActivity.instance.getString(R.string.data), 
	    MainActivity.instance.getString(R.string.skill) 
	}; 
	
	public PetMenu(EquipItem pet, int selectedTab) { 
		super(12008, MainActivity.instance.getString(R.string.pet)); 
		this.pet = pet; 
		this.selectedTab = selectedTab;	
		setTabs(labels, listener); 
	} 
}
