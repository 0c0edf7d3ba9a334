/*
 * Always closes the popup. Only for a button whose zOrder is 8000 does it send a packet built by
 * Packet.ofShortAndInt from the stored item id and amount.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ItemBuyHandler extends DialogButtonAction {
	final Packet   packet;
	final short   itemId;
	final int   amount;

	ItemBuyHandler(final Packet p, final short k, final int m) {
		packet = p;
		itemId = k;
		amount = m;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		if (cli.zOrder == 8000) {
			final Packet request = Packet.ofShortAndInt(itemId, amount);
			GameView.send(true, request);
		}
	}
}
