/*
 * Closes the dialog and, for a click on a view with zOrder 8000, sends a packet of -1 and itemId
 * built with Packet.createIntShortWithCount. Any callback is registered first.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class SameBuffListener extends DialogButtonAction {
	final GameView controller;
	final short itemId;
	final ResultListener callback;

	SameBuffListener(GameView controller, short itemId, ResultListener callback) {
		this.controller = controller;
		this.itemId = itemId;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		// The send is skipped only when the player is busy and a battle is loading at the same
		// time; either one alone still lets it through.
		if (view.zOrder == 8000 && (!GameState.instance.player.isBusy() || !GameView.isLoadingBattle())) {
			Packet msg = Packet.createIntShortWithCount(-1, this.itemId);
			if (this.callback != null) {
				GameState.sendPacket(msg, this.callback);
			}
			GameView.send(true, msg);
		}
	}
}
