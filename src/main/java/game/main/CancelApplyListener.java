package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Confirm button that sends an int 0 and an empty string, with the callback attached to that
 * packet. Cancel sends nothing.
 */
final class CancelApplyListener extends DialogButtonAction {
	final ResultListener callback;
	final GameView controller;

	CancelApplyListener(GameView controller, ResultListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			Packet packet = Packet.createIntString(0, "");
			GameState.sendPacket(packet, this.callback);
			GameView.send(false, packet);
		}

	}
}
