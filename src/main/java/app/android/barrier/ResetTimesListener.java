/*
 * Handles a pick in the reset popup. The dialog is always disposed first. Choice 0 or 1 then
 * builds a packet of type 4 carrying the player's extraB plus 1 or 2, and sends it through
 * GameState with the page and through GameView.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ResetTimesListener implements OnSelectListener {
	final BarrierChallengeView page;
	final PopupDialog dialog;

	ResetTimesListener(BarrierChallengeView page, PopupDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}

	@Override
	public final void onItemSelected(final ClickableView who, final int choice) {
		dialog.dispose();
		// Any choice outside 0..1 only closes the dialog.
		if (choice >= 0 && choice < 2) {
			Packet use = null;
			switch (choice) {
			case 0:
				use = Packet.createIntIntOptional(4, 
						GameState.instance.player.extraB, 1);
				GameState.sendPacket(use, this.page);
				GameView.send(false, use);
				break;
			case 1:
				use = Packet.createIntIntOptional(4, 
						GameState.instance.player.extraB, 2);
				GameState.sendPacket(use, this.page);
				GameView.send(false, use);
				break;
			}
		}
	}
}
