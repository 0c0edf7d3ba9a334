package app.android.barrier;

import mmo3.android.ui.list.TabSelectListener;
import game.main.GameResources;
import game.main.MainActivity;

public final class MailMenu extends TabPanel {

	private TabSelectListener itemListener = new MailMenuListener(this);

	/**
	 * Resolved once at class load, so MainActivity.instance must exist first; the order must match
	 * MailMenuListener's indices.
	 */
	private static final String[] menuLabels = new String[] {
		MainActivity.instance.getString(GameResources.strings.mail),
		MainActivity.instance.getString(GameResources.strings.gm)  
	};

	public MailMenu() {
		this(0);
	}

	/**
	 * index picks the initially selected tab: 0 mail, 1 GM.
	 */
	public MailMenu(int index) {
		super(12020, MainActivity.instance.getString(GameResources.strings.mail));
		selectedTab = index;
		setTabs(menuLabels, itemListener);
	}
}
