package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.net.Connection;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Any button closes the dialog and marks the connection connected. The result code is not checked.
 */
final class MarkConnectedAction extends DialogButtonAction {
	final GameView controller;
	final Connection connection;

	MarkConnectedAction(GameView controller, Connection connection) {
		this.controller = controller;
		this.connection = connection;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.close();
		this.connection.connected = true;
	}
}
