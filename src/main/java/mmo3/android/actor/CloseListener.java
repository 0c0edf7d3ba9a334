/*
 * Dialog button handler that always disposes the dialog, then asks its PlayerCharacter to check
 * the team action only when the pressed view's zOrder is 8000.
 */
package mmo3.android.actor;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.DialogButtonAction;

final class CloseListener extends DialogButtonAction {
	final PlayerCharacter owner;

	CloseListener(PlayerCharacter character) {
		owner = character;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte action) {
		dialog.dispose();

		if (view.zOrder == 8000) {
			owner.checkTeamAction();
		}
	}
}
