package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.net.NetRequest;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Any button closes the dialog and marks the request cancelled. The result code is not checked.
 */
final class CancelNetListener extends DialogButtonAction {
	final GameView controller;
	final NetRequest connection;

	CancelNetListener(GameView controller, NetRequest connection) {
		this.controller = controller;
		this.connection = connection;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		this.connection.cancelled = true;
	}
}
