/*
 * On the 8000 button, the stored text is wrapped by makeTextCommand, passed to
 * GameState.sendPacket with the exchange page and sent with false.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * Sends the given text to the server once the dialog is confirmed.
 */

final class ExchangeCodeConfirmListener extends DialogButtonAction {

	/**
	 * The message is kept unchanged as name and is not checked for null or empty here.
	 */
	ExchangeCodeConfirmListener(ExchangePage panel, String message) {
		this.panel = panel;
		this.name = message;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView sender, byte check) {
		dialog.dispose();

		// call server
		if (sender.zOrder == 8000) {
			Packet request = Packet.makeTextCommand(name);
			GameState.sendPacket(request, panel);
			GameView.send(false, request);
		}
	}

	final ExchangePage panel;
	final String name;
}
