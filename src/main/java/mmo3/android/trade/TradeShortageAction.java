/*
 * Calls ScheduleStarter.start for any button of the shortage dialog, whatever its zOrder or action
 * id.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.ScheduleStarter;

final class TradeShortageAction extends DialogButtonAction {
	final ShopPanel window;

	TradeShortageAction(final ShopPanel window) {
		super();
		this.window = window;
	}

	@Override
	public final void onAction(final PopupDialog window, final ClickableView button, final byte actionId) {
		ScheduleStarter.start();
	}
}
