/*
 * After the dialog is disposed, only the button whose zOrder is 8000 opens the guild panel's
 * request-sign dialog.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ReapplyConfirmListener extends DialogButtonAction {

	final GuildPanel owner;

	ReapplyConfirmListener(GuildPanel guildPanel) {
		owner = guildPanel;
	}

	@Override
	public final void onAction(final PopupDialog dialog, final ClickableView tag, final byte arg) {

		dialog.dispose();
		if (tag.zOrder == 8000) {
			owner.showRequestSignDialog();
		}
	}
}
