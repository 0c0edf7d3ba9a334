package mmo3.dialog;

import app.android.barrier.SchedulePanel;

/**
 * After the tip on the schedule label: opens the schedule and points at its daily tab.
 */
final class ScheduleStep extends GuideStep {
	ScheduleStep() {
	}

	@Override
	public final void onAction() {
		// The panel is shown before its tab is read, because the tip is anchored to that tab.
		SchedulePanel panel = new SchedulePanel();
		panel.show();
		SchoolTips.showText(SchoolTips.clickTodayText, panel.getTab(1), null);
	}
}
