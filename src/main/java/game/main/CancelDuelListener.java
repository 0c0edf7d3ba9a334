package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Sends a session request for the bag's pending id while isPending is true. The button pressed is
 * not checked.
 */
final class CancelDuelListener extends DialogButtonAction {
	final GameView controller;

	CancelDuelListener(GameView controller) {
		this.controller = controller;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (GameState.instance.player.pkTargetId != -1) {
			Packet packet = Packet.buildSessionRequest(GameState.instance.player.pkTargetId);
			GameView.send(true, packet);
		}

	}
}
