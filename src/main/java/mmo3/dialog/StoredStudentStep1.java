package mmo3.dialog;

import app.android.barrier.SocietyPanel;

/**
 * After the tip on the chat bubble: opens the society panel, where the stored student is kept.
 */
final class StoredStudentStep1 extends GuideStep {
	StoredStudentStep1() {
	}

	@Override
	public final void onAction() {
		new SocietyPanel().show();
	}
}
