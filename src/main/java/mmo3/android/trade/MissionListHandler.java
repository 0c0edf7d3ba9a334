/*
 * Routes clicks on the mission panel's menu entries to static MissionPanel actions, picked by the
 * clicked view's zOrder and always applied to the owning panel.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class MissionListHandler implements ClickListener {
	
	/**
	 * Panel handed to every action, set once in the constructor.
	 */
	final MissionPanel owner;

	MissionListHandler(final MissionPanel missionPanel) {
		owner = missionPanel;
	}

	@Override
	public final void onClick(final ClickableView cv) {
		// Only zOrder 2, 4, 5 and 9 act; any other menu entry is ignored.
		switch (cv.zOrder) {
		case 2:
			MissionPanel.findWay(owner);
			break;
		case 4:
			MissionPanel.findQuestNpc(owner);
			break;
		case 5:
			MissionPanel.goToActivity(owner);
			break;
		case 9:
			MissionPanel.goToGuide(owner);
			break;
		}
	}

}
