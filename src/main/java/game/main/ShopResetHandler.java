/*
 * Closes the popup, sets the mall tab to 0 and builds a ready request. It passes the request and a
 * ShopResetCallback to GameState.sendPacket, then sends it with GameView.send.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ShopResetHandler extends DialogButtonAction {
	final Packet	packet;

	ShopResetHandler(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		// 0 matches the tabCategory index that ShopResetCallback reads.
		GameState.instance.mallTab = 0;
		final Packet req = Packet.buildShortTwoBytes((short)9999, (byte)0, (byte)0);
		req.ready = true;
		GameState.sendPacket(req, new ShopResetCallback(ShopResetHandler.this));
		GameView.send(true, req);
	}
}
