/*
 * Dialog button action that disposes the popup it belongs to and only then calls
 * BarrierChallengeView.showResetDialog with the page given at construction.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class CancelDialogListener extends DialogButtonAction {
	final BarrierChallengeView page;

	CancelDialogListener(BarrierChallengeView page) {
		this.page = page;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView trigger, byte buttonId) {
		dialog.dispose();
		BarrierChallengeView.showResetDialog(this.page);
	}
}
