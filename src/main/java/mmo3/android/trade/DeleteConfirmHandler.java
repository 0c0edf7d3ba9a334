/*
 * Confirms deleting a quest. On the 8000 button, the quest's id is packed into a packet, which is
 * handed to GameState.sendPacket together with the mission panel and then sent with GameView.send.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class DeleteConfirmHandler extends DialogButtonAction {
	
	final MissionPanel owner;

	final QuestData target;

	DeleteConfirmHandler(final MissionPanel owner, final QuestData target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onAction(final PopupDialog d, final ClickableView cv,
			final byte action) {
		d.dispose();
		// Other buttons only close the dialog.
		if (cv.zOrder == 8000) {
			final Packet pk = Packet.packInt(target.id);
			// sendPacket comes before GameView.send, the same order used by the other handlers
			// here that call both.
			GameState.sendPacket(pk, owner);
			GameView.send(true, pk);
		}
	}
}
