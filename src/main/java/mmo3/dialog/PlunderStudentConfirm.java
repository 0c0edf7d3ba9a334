/*
 * Clicks the highlighted button for the player, then installs the next guide callback on the rank
 * scene's reputation panel.
 */
package mmo3.dialog;

import mmo3.android.ui.list.ClickableView;

final class PlunderStudentConfirm extends GuideStep {
	final PlunderStudentListener parent;
	final ClickableView unit;

	PlunderStudentConfirm(PlunderStudentListener parent, ClickableView unit) {
		this.parent = parent;
		this.unit = unit;
	}

	@Override
	public void onAction() {
		// The click is fired first, and only then is the panel's listener replaced.
		unit.fireClick();
		parent.panel.reputationPanel.setListener(new PlunderStudentCallback(this));
	}
}
