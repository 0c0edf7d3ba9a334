/*
 * Closes the dialog and, for a click on a view with zOrder 8000, sends a packet that
 * Packet.buildShortTriple builds from itemId, a fixed -1 and extra. A non-null callback is
 * registered with GameState.sendPacket first, and then GameView.send dispatches the same packet.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class DropListener extends DialogButtonAction {
	final GameView controller;
	final short itemId;
	final short extra;
	final ResultListener callback;

	DropListener(GameView controller, short itemId, short extra, ResultListener callback) {
		this.controller = controller;
		this.itemId = itemId;
		this.extra = extra;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			Packet msg = Packet.buildShortTriple(this.itemId, (short) -1, this.extra);
			if (this.callback != null) {
				GameState.sendPacket(msg, this.callback);
			}
			GameView.send(true, msg);
		}

	}
}
