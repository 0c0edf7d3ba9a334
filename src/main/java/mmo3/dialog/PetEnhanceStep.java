package mmo3.dialog;

import app.android.barrier.EnhancePanel;

/**
 * After the tip on the enhance label: opens the enhance panel on its pet tab, where pets are
 * identified.
 */
final class PetEnhanceStep extends GuideStep {
	PetEnhanceStep() {
	}

	@Override
	public final void onAction() {
		new EnhancePanel(4).show();
	}
}
