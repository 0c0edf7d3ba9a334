/*
 * Closes the confirm dialog on any button and submits the owner's mail only when the pressed
 * button has zOrder 8000.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class SendConfirmAction extends DialogButtonAction {
	final MailSendPage owner;

	SendConfirmAction(final MailSendPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(final PopupDialog window, final ClickableView button, final byte actionId) {
		window.dispose();
		if (button.zOrder == 8000) {
			MailSendPage.submitMail(this.owner);
			return;
		}
	}
}
