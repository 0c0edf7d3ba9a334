/*
 * Shows a five-tab schedule panel whose tab labels are read from string resources once, when the
 * class loads. Selecting a tab stores its index in GameState.tabIndex and replaces the panel's
 * layout with a screen for that tab. Tabs 2 to 4 each build a MissionPanel, register it with
 * GameState.sendPacket alongside a player byte request, and then send that request through
 * GameView. Closing through handleAction also saves the mission config.
 */
package app.android.barrier;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.chatinput.Widget;
import mmo3.android.trade.MissionPanel;
import mmo3.android.ui.findway.HelpListScreen;
import mmo3.android.ui.findway.TimeTaskScreen;
import mmo3.android.ui.list.TabSelectListener;

public final class SchedulePanel extends TabPanel {
	private static final String tabNames[];
	static {
		// The array order must match the case numbers in tabListener2's switch, and
		// MainActivity.instance must exist before this class is first used.
		tabNames = new String[] { MainActivity.instance.getString(R.string.raiders), // 导航
				MainActivity.instance.getString(R.string.daily), // 日常
				MainActivity.instance.getString(R.string.duplicate), // 副本
				MainActivity.instance.getString(R.string.activity), // 活动
				MainActivity.instance.getString(R.string.mission), // 任务
		};
	}

	private TabSelectListener tabListener2 = new TabSelectListener() {
		@Override
		public final void onTabSelected(int tab) {
			GameState.tabIndex = (byte) tab;
			switch (tab) {
			case 0: // 导航
				HelpListScreen helpScreen = new HelpListScreen();
				setLayout(helpScreen);
				break;

			case 1: // 日常
				TimeTaskScreen timeTaskScreen = new TimeTaskScreen();
				setLayout(timeTaskScreen);
				break;

			case 2: // 副本
				MissionPanel w2 = new MissionPanel(2, null);
				setLayout(w2);
				Packet packet2 = Packet.buildPlayerByteRequest((byte) 2);
				GameState.sendPacket(packet2, w2);
				GameView.send(false, packet2);
				break;

			case 3: // 活动
				MissionPanel w3 = new MissionPanel(3, null);
				setLayout(w3);
				// The request byte here is 1, not the tab index, while the MissionPanel is still
				// built with 3.
				Packet packet3 = Packet.buildPlayerByteRequest((byte) 1);
				GameState.sendPacket(packet3, w3);
				GameView.send(false, packet3);
				break;

			case 4: // 任务
				MissionPanel w4 = new MissionPanel(4, null);
				setLayout(w4);
				Packet packet4 = Packet.buildPlayerByteRequest((byte) 4);
				GameState.sendPacket(packet4, w4);
				GameView.send(false, packet4);
				break;
			}
		}
	};

	public SchedulePanel() {
		super(12006, MainActivity.instance.getString(R.string.schedule));

		tabIndex = 1;
		setTabs(SchedulePanel.tabNames, tabListener2);
		layoutButtons();
	}

	public SchedulePanel(int tab) {
		super(12006, MainActivity.instance.getString(R.string.schedule));

		// Set before setTabs runs, so the requested tab is already stored when the tabs are built.
		this.selectedTab = tab;
		tabIndex = 1;
		setTabs(SchedulePanel.tabNames, tabListener2);
		layoutButtons();
	}

	/**
	 * If a child with id 9999 exists, the tab strip starts 4 units to the right of its width. The
	 * help button is right-aligned 16 units from its parent's edge, and the title is placed from
	 * the help button's new x, so the help button must be moved first.
	 */
	private void layoutButtons() {
		Widget w = this.findChildById(9999);
		if (w != null) {
			tabs.x = w.width + Layout.toPixels(4.0F);
		}

		helpButton.x = helpButton.parent.width - helpButton.width - Layout.toPixels(16.0F);
		titleLabel.x = helpButton.x - titleLabel.width - Layout.gap;
	}

	@Override
	public final void handleAction() {
		super.handleAction();
		GameState.saveMissionConfig();
	}
}
