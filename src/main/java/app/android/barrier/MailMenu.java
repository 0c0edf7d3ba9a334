/*
 * Mail window with mail and GM tabs labelled from string resources; the constructor's index picks
 * the open tab, and MailMenuListener fills the content on selection.
 */
package app.android.barrier;

import mmo3.android.ui.list.TabSelectListener;
import com.lantenor.game.uc.R;
import game.main.MainActivity;

public final class MailMenu extends TabPanel {

	private TabSelectListener itemListener = new MailMenuListener(this);

	/**
	 * Built once at class load, so MainActivity.instance must already be set.
	 */
	private static final String[] menuLabels = new String[] {
		MainActivity.instance.getString(R.string.mail),
		MainActivity.instance.getString(R.string.gm)  
	};

	public MailMenu() {
		this(0);
	}

	public MailMenu(int index) {
		super(12020, MainActivity.instance.getString(R.string.mail));
		selectedTab = index;
		setTabs(menuLabels, itemListener);
	}
}
