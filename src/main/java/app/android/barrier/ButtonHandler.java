/*
 * Button action that closes the dialog and the contest page given at construction, then shows a
 * new CharacterMenu(0).
 */
package app.android.barrier;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ButtonHandler extends DialogButtonAction {

	ButtonHandler(ContestPage contestPage) {
		super();
		page = contestPage;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte buttonId) {
		dialog.dispose();
		page.dispose();
		new CharacterMenu(0).show();
	}

	private final ContestPage page;
	
}
