/*
 * Dialog button action that always closes the popup. Only when the pressed view's zOrder is 8000
 * does it wrap the stored bytes with Packet.ofBytes and send them through GameView.send(true,
 * ...); any other button just closes.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ByteArrayPacketHandler extends DialogButtonAction {
	final ItemUseConfirmListener	outer;
	final byte[]	payload;

	ByteArrayPacketHandler(final ItemUseConfirmListener listener, final byte[] data) {
		outer = listener;
		payload = data;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		if (cli.zOrder == 8000) {
			final Packet request = Packet.ofBytes(payload);
			GameView.send(true, request);
		}
	}
}
