package mmo3.dialog;

import app.android.barrier.SchedulePanel;

/**
 * After the click-schedule tip: opens the schedule on its dungeon tab, where the level
 * challenges are listed.
 */
final class LevelChallengeStep extends GuideStep {
	LevelChallengeStep() {
	}

	@Override
	public final void onAction() {
		new SchedulePanel(2).show();
	}
}
