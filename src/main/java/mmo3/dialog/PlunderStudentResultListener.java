package mmo3.dialog;

import mmo3.android.trade.IntArrayCallback;

/**
 * Last listener of the plunder guide: the first tab change after the guide ended hands the tab
 * bar back to the scene, so later changes no longer reach the guide.
 */
final class PlunderStudentResultListener implements IntArrayCallback {
	final PlunderStudentEnd parent;

	PlunderStudentResultListener(PlunderStudentEnd parent) {
		this.parent = parent;
	}

	@Override
	public void apply(int... values) {
		this.parent.parent.parent.parent.panel.reputationPanel.setListener(null);
	}
}
