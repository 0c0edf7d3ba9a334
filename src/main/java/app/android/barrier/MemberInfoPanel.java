/*
 * Tab panel titled with a building's name. MemberTabListener handles its tab selection and builds
 * each page from the public target field. The one-argument constructor shows two tabs. The
 * two-argument constructor shows four tabs when enableWareHouse is true and three when it is
 * false.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import game.android.battle.Building;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class MemberInfoPanel extends TabPanel {

	public MemberInfoPanel(Building building) {
		super(12018, building.name);

		// target is assigned before setTabs so the building is in place should the listener run
		// for the first tab.
		target = building;
		setTabs(tabNames, tabListener4);
	}
	
	public MemberInfoPanel(Building building, boolean enableWareHouse) {
		super(12018, building.name);

		target = building;
		// true selects the four-name array (info, member, warehouse, apply) and false the
		// three-name one. The listener handles indices 0 to 3.
		setTabs(enableWareHouse ? applyTabNames : warehouseTabNames, tabListener4);
	}

	public final Building getTarget() {
		return target;
	}

	// UI elements
	private final String[] tabNames = { 
			MainActivity.instance.getString(R.string.simple_info),
			MainActivity.instance.getString(R.string.member), 
	};
	
	private final String[] warehouseTabNames = { 
			MainActivity.instance.getString(R.string.simple_info),
			MainActivity.instance.getString(R.string.member), 
			MainActivity.instance.getString(R.string.warehouse),
	};
	
	private final String[] applyTabNames = { 
			MainActivity.instance.getString(R.string.simple_info),
			MainActivity.instance.getString(R.string.member), 
			MainActivity.instance.getString(R.string.warehouse), 
			MainActivity.instance.getString(R.string.apply),
	};

	private TabSelectListener tabListener4 = new MemberTabListener(this);

	public Building target;
}
