/*
 * Closes the popup and sends the packet from Packet.createIntShortWithCount(-1, count) through
 * GameView.send(true, ...), without checking which button was pressed.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ItemUseHandler extends DialogButtonAction {
	final Packet   packet;
	final short   count;

	ItemUseHandler(final Packet p, final short k) {
		packet = p;
		count = k;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		final Packet request = Packet.createIntShortWithCount(-1, (count));
		GameView.send(true, request);
	}
}
