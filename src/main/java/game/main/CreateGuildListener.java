/*
 * Closes the dialog and, when the clicked view has zOrder 8000, builds a packet from the stored
 * name with Packet.packString and sends it through GameView.send. A non-null callback is
 * registered with GameState.sendPacket before that send.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class CreateGuildListener extends DialogButtonAction {
	final GameView controller;
	final String name;
	final ResultListener callback;

	CreateGuildListener(GameView controller, String name, ResultListener callback) {
		this.controller = controller;
		this.name = name;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			Packet packet = Packet.packString(this.name.toString());
			if (this.callback != null) {
				GameState.sendPacket(packet, this.callback);
			}
			GameView.send(true, packet);
		}

	}
}
