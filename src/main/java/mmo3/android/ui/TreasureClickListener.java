/*
 * Acts on ItemDialog's buttons: zOrder -1 closes the dialog, and any other zOrder is a pack id
 * claimed with a type-2 packet carrying the pack's level and id.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class TreasureClickListener implements ClickListener {
	final ItemDialog dialog;
	TreasureClickListener(final ItemDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void onClick(final ClickableView button) {
		if (button.zOrder == -1) {
			dialog.dispose();
		} else {
			// The id is cast back to byte so the lookup matches levelById's Byte keys. The dialog
			// is passed to sendPacket as the ResultListener.
			final Packet packet = Packet.ofBytes((byte) 2, ((Byte) dialog.levelById.get((byte) button.zOrder)).byteValue(), (byte) button.zOrder);
			GameState.sendPacket(packet, dialog);
			GameView.send(true, packet);
		}
	}
}
