/*
 * Dialog action that closes the popup and does nothing else, whatever button was pressed.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class NoOpHandler extends DialogButtonAction {
	final Packet   packet;

	NoOpHandler(final Packet p) {
		packet = p;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
	}
}
