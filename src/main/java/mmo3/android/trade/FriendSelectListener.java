/*
 * Handles a tapped row of the friend list by storing its unit on the panel and sending an asset
 * request for it, with the panel passed to GameState.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.Inventory;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class FriendSelectListener implements OnSelectListener {

	FriendSelectListener(FriendListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemSelected(ClickableView sender, int index) {
		// Taps are ignored while GameView is locked.
		if (!GameView.isLocked()) {
			Inventory friendGroup = panel.friendGroup;
			Unit player = null;
			// An index outside the loaded units yields no player and ends the call.
			if (index >= 0 && index < friendGroup.units.size()) {
				player = (Unit) friendGroup.units.elementAt(index);
			}
			if (player == null) {
				return;
			}

			// The opcode 0 branch of the panel's onResult reads this and then clears it.
			panel.selectedFriend = player;
			Packet op = Packet.buildAssetRequest(player.tileId);
			op.ready = true;
			GameState.sendPacket(op, panel);
			GameView.send(true, op);
		}
	}

	final FriendListPanel panel;
}
