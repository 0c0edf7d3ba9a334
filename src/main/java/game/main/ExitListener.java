/*
 * Shuts the game down from a dialog. For a click on a view with zOrder 8000, it sends packet 7
 * when a player exists, sets GameView.currentState to 99, closes the socket and sound, and ends
 * the process.
 */
package game.main;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.net.SocketTransport;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ExitListener extends DialogButtonAction {
	final GameView controller;

	ExitListener(GameView controller) {
		this.controller = controller;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			// The packet is skipped when there is no GameState or player, so exit also works with
			// no player loaded.
			if (GameState.instance != null && GameState.instance.player != null) {
				Packet packet = new Packet((short) 7);
				GameView.sendPacket(packet);
			}

			GameView.currentState = 99;

			// Any exception from disconnect or release is ignored, so System.exit is still
			// reached.
			try {
				SocketTransport.disconnect();
				SoundManager.release();
			} catch (Exception e) {
			}

			System.exit(0);
		}

	}
}
