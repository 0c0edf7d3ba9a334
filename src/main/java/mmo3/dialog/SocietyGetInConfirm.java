/*
 * Final join step: when its guide tip is acted on, it clicks the join button on the player's
 * behalf.
 */
package mmo3.dialog;

import mmo3.android.ui.list.ClickableView;

final class SocietyGetInConfirm extends GuideStep {
	final SocietyGetInListener parent;
	final ClickableView unit;

	SocietyGetInConfirm(SocietyGetInListener parent, ClickableView unit) {
		this.parent = parent;
		this.unit = unit;
	}

	@Override
	public void onAction() {
		unit.fireClick();
	}
}
