/*
 * Acts on a pick from a popup list by closing the dialog and then either requesting a map jump or
 * queueing an action for the player on the current map.
 */
package game.main;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;

final class ItemSelectListener implements OnSelectListener {
	final GameView controller;
	final PopupDialog dialog;
	final QuestData itemList;

	ItemSelectListener(GameView controller, PopupDialog dialog, QuestData itemList) {
		this.controller = controller;
		this.dialog = dialog;
		this.itemList = itemList;
	}

	@Override
	public final void onItemSelected(ClickableView view, int index) {
		this.dialog.dispose();
		// Dispose the dialog and pop touch handling back to 20000 before the jump or queued
		// action.
		TouchDispatcher.popTo(20000);
		// varIds and varTypes are parallel arrays read at the same index, so both must be longer
		// than index.
		short id = this.itemList.varIds[index];
		byte type = this.itemList.varTypes[index];
		if (id != GameState.currentMapId) {
			// A different map id leads to a jump request that carries the entry's type.
			GameView.requestMapJumpFor(this.controller, id, type);
		} else if (id == GameState.currentMapId) {
			Packet packet = Packet.packByte(type);
			// On the current map, only the type byte is packed and appended to the player's
			// pending actions, then paused is cleared.
			GameState.instance.player.pendingActions.addElement(packet);
			GameState.instance.player.paused = false;
		} else {
			Packet packet = Packet.ofShortByte(id, type);
			GameView.send(true, packet);
		}
	}
}
