/*
 * Dialog action for the enhance panel in which every button, whatever its zOrder, calls
 * ScheduleStarter.start.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.ScheduleStarter;

final class InsufficientFundsListener extends DialogButtonAction {

	final EnhanceMixPanel owner;

	InsufficientFundsListener(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(final PopupDialog sender, final ClickableView item, final byte mode) {
		ScheduleStarter.start();
	}
}
