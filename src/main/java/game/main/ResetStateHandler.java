/*
 * Unpauses the player before closing the popup, for any button. Only when the pressed view's
 * zOrder is 8000 does it also send a Packet.createPairPacket request. GameState.instance.player
 * must be non-null.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ResetStateHandler extends DialogButtonAction {
	final Packet	packet;

	ResetStateHandler(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		GameState.instance.player.paused = false;
		pd.dispose();
		if (cli.zOrder == 8000) {
			final Packet request = Packet.createPairPacket();
			GameView.send(true, request);
		}
	}
}
