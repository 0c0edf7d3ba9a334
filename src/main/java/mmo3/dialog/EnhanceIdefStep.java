package mmo3.dialog;

import app.android.barrier.EnhancePanel;

/**
 * After the tip on the enhance label: opens the enhance panel on its identify tab.
 */
final class EnhanceIdefStep extends GuideStep {
	EnhanceIdefStep() {
	}

	@Override
	public final void onAction() {
		new EnhancePanel(2).show();
	}
}
