/*
 * Dialog button action that closes the dialog, re-enables the owning ArenaPage's start match
 * button when it exists, and sends a player-id packet packed from byte 2.
 */
package mmo3.android.trade;

import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ReturnHandler extends DialogButtonAction {
	
	final ArenaPage owner;

	ReturnHandler(final ArenaPage battlefield) {
		owner = battlefield;
	}

	@Override
	public final void onAction(final PopupDialog d, final ClickableView cv,
			final byte action) {
		d.dispose();
		if (owner.startMatchButton != null) {
			owner.startMatchButton.setActive(true);
		}
		GameView.send(false, Packet.packPlayerId((byte) 2));
	}

}
