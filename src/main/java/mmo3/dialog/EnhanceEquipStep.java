package mmo3.dialog;

import app.android.barrier.EnhancePanel;

/**
 * After the tip on the enhance label: opens the enhance panel on its equipment tab.
 */
final class EnhanceEquipStep extends GuideStep {
	EnhanceEquipStep() {
	}

	@Override
	public final void onAction() {
		new EnhancePanel(0).show();
	}
}
