/*
 * Closes the popup, sets the mall tab to 3 and builds a ready request from
 * Packet.buildShortTwoBytes. It passes the request and a ShopRefreshCallback to
 * GameState.sendPacket, then sends the request with GameView.send.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ShopRefreshHandler extends DialogButtonAction {
	final Packet	packet;

	ShopRefreshHandler(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		// 3 is also the tabCategory index that ShopRefreshCallback reads.
		GameState.instance.mallTab = 3;
		final Packet req = Packet.buildShortTwoBytes((short)9999, (byte)0, (byte)0);
		req.ready = true;
		GameState.sendPacket(req, new ShopRefreshCallback(ShopRefreshHandler.this));
		GameView.send(true, req);
	}
}
