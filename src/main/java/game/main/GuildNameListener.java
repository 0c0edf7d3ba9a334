/*
 * Reads a name from the input dialog. For a click on a view with zOrder 8000, non-blank text
 * closes the dialog and starts controller.createGuildFlow with no callback. Blank or null text
 * shows a tip and leaves the dialog open.
 */
package game.main;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class GuildNameListener extends DialogButtonAction {
	final GameView controller;

	GuildNameListener(GameView controller) {
		this.controller = controller;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		String name = (String) dialog.getSelection();
		if (view.zOrder == 8000) {
			if (name != null && name.trim().length() > 0) {
				dialog.dispose();
				this.controller.createGuildFlow(name, (ResultListener) null);
			} else {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.input_guild_name));
			}
		} else {
			// Any other view just closes the dialog.
			dialog.dispose();
		}

	}
}
