/*
 * Dialog button action that disposes the dialog and builds a packet from itemId with
 * Packet.createIntIntOptional. It passes the packet to GameState.sendPacket with the page as
 * listener, then sends it through GameView.send.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class UseItemDialogListener extends DialogButtonAction {
	final BarrierChallengeView page;
	final int itemId;

	UseItemDialogListener(BarrierChallengeView page, int itemId) {
		this.page = page;
		this.itemId = itemId;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView trigger,
			byte buttonIndex) {
		dialog.dispose();
		Packet useItem = Packet.createIntIntOptional(4, 
				this.itemId, 2);
		GameState.sendPacket(useItem, this.page);
		GameView.send(true, useItem);
	}
}
