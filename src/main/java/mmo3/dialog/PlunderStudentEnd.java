/*
 * Last plunder guide step shown here: it clicks the chosen list entry and installs a result
 * listener on the reputation panel.
 */
package mmo3.dialog;

import mmo3.android.trade.RankScene;
import mmo3.android.ui.list.ClickableView;

final class PlunderStudentEnd extends GuideStep {
	final PlunderStudentCallback parent;
	final ClickableView unit;

	PlunderStudentEnd(PlunderStudentCallback parent, ClickableView unit) {
		this.parent = parent;
		this.unit = unit;
	}

	@Override
	public void onAction() {
		unit.fireClick();
		RankScene rankScene;
		// The rank scene is reached through three parent links, from the callback back to the
		// listener that first stored it.
		rankScene = parent.parent.parent.panel;
		rankScene.reputationPanel.setListener(new PlunderStudentResultListener(this));
	}
}
