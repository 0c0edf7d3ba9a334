package game.main;

import mmo3.android.net.SocketTransport;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class CloseSessionHandler extends DialogButtonAction {
	final Packet	packet;

	CloseSessionHandler(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		// Requires GameState.instance and its battle to be non-null when the button is pressed.
		SocketTransport.close();
	}
}
