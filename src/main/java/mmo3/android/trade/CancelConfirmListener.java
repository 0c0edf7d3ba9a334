/*
 * Runs when a button on the cancel confirmation dialog is pressed. The dialog is always closed,
 * and only the button with zOrder 8000 sends a request built from the bound order's itemId and
 * kind.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class CancelConfirmListener extends DialogButtonAction {
	private final ConsignPage owner;
	private final ShopItem order;

	CancelConfirmListener(ConsignPage owner, ShopItem order) {
		this.owner = owner;
		this.order = order;
	}

	@Override
	public final void onAction(final PopupDialog dialog,
			final ClickableView button, final byte buttonIndex) {
		dialog.dispose();
		if (button.zOrder == 8000) {
			final Packet req = Packet.wrapIntByte(
					this.order.itemId, this.order.kind);
			// The packet is marked ready and handed over together with the owning page, the same
			// way ConsignPage's own requests pass the page itself.
			req.ready = true;
			GameState.sendPacket(req, this.owner);
			GameView.send(true, req);
		}
	}
}
