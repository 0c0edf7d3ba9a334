package mmo3.dialog;

import app.android.barrier.CharacterMenu;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * "Repair equipment" button of the durability dialog: opens the character menu on its bag and
 * equipment page, where the repair is done.
 */
final class SaveGuideHandler extends DialogButtonAction {
	SaveGuideHandler() {
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte flag) {
		dialog.dispose();
		new CharacterMenu(0).show();
	}
}
