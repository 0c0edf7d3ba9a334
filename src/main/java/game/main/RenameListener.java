/*
 * Sends a rename of the kind chosen by mode, after checking the dialog text. For a click on a view
 * with zOrder 8000, non-blank text closes the dialog and goes to the account, character or guild
 * rename call for mode 0, 1 or 2.
 */
package game.main;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class RenameListener extends DialogButtonAction {
	final GameView controller;
	final byte mode;

	RenameListener(GameView controller, byte mode) {
		this.controller = controller;
		this.mode = mode;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		if (view.zOrder == 8000) {
			String text = (String) dialog.getSelection();
			if (text != null && text.trim().length() != 0) {
				dialog.dispose();
				// Any other mode closes the dialog without sending anything.
				switch (this.mode) {
				case 0:
					GameView.sendAccountRename(text);
					break;
				case 1:
					GameView.sendCharacterRename(text);
					break;
				case 2:
					GameView.sendGuildRename(text);
				}
			} else {
				// Null or blank text keeps the dialog open and shows a tip; clicks on other views
				// only close the dialog.
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_null));
			}
		} else {
			dialog.dispose();
		}

	}
}
