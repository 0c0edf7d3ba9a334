/*
 * Trade-place tab panel with five tabs whose selection is handled by a TradeTabListener bound to
 * this panel. The index argument sets the first selected tab, and the no-argument form starts at
 * 0.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class TradePanel extends TabPanel {

	public TradePanel() {
		this(0);
	}

	public TradePanel(int index) {
		super(12016, MainActivity.instance.getString(R.string.trade_place));

		selectedTab = index;
		setTabs(tabNames, listener);
	}

	/**
	 * Static, so the labels are read from resources once, when the class is initialised, and all
	 * panels share them.
	 */
	private static final String[] tabNames = { MainActivity.instance.getString(R.string.consignment),
											   MainActivity.instance.getString(R.string.purchase),
											   MainActivity.instance.getString(R.string.buy),
											   MainActivity.instance.getString(R.string.provide),
											   MainActivity.instance.getString(R.string.orders),
	};

	private TabSelectListener listener = new TradeTabListener(this);
}
