/*
 * Tab panel titled with the enhance string that offers six tabs and passes tab selection to an
 * EnhanceTabListener bound to this panel. Each constructor writes itself into the static instance
 * field, so that field holds the most recently built panel.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class EnhancePanel extends TabPanel {

	public EnhancePanel() {
		super(12012, MainActivity.instance.getString(R.string.enhance));

		instance = this;
		tabIndex = 2;
		setTabs(tabNames, tabListener3);
	}

	public EnhancePanel(int type) {
		super(12012, MainActivity.instance.getString(R.string.enhance));

		instance = this;
		// selectedTab is set before setTabs, so the type argument picks which tab is chosen first.
		selectedTab = type;
		tabIndex = 2;
		setTabs(tabNames, tabListener3);
	}

	/**
	 * Instance initializers run after super() but before the constructor body, so these names and
	 * tabListener3 are ready when setTabs is called.
	 */
	private final String[] tabNames = { 
			MainActivity.instance.getString(R.string.equip),
			MainActivity.instance.getString(R.string.enchase),
			MainActivity.instance.getString(R.string.identify),
			MainActivity.instance.getString(R.string.rider),
			MainActivity.instance.getString(R.string.pet),
			MainActivity.instance.getString(R.string.fashion),
	};

	private TabSelectListener tabListener3 = new EnhanceTabListener(this);

	public static EnhancePanel instance = null;
}
