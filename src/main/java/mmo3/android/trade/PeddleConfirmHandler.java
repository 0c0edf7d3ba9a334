/*
 * After the dialog is disposed, a press on the button with zOrder 8000 sends the static shelf
 * list. If that list is null or empty, a tip is shown instead. Otherwise empty slots are cleared
 * and one packet is sent through GameView.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.android.battle.GameState;
import java.util.Vector;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * 确认所选的摆摊商品
 *
 */
final class PeddleConfirmHandler extends DialogButtonAction {
	final PeddleShelfScreen owner;

	PeddleConfirmHandler(PeddleShelfScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		if (item.zOrder == 8000) {
			// Null and empty are treated alike: a tip is shown and no packet is built.
			if (PeddleShelfScreen.peddleItems == null || PeddleShelfScreen.peddleItems.isEmpty()) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_peddle_item));
			} else {
				// clearEmptySlots runs on the same static list before the packet reads it.
				PeddleShelfScreen.clearEmptySlots();
				// The packet holds the player's name, the shelf list and a new empty Vector. It is
				// not passed to GameState.sendPacket first.
				Packet msg = Packet.createListsPacket(
						GameState.instance.player.name, PeddleShelfScreen.peddleItems, new Vector());
				GameView.send(true, msg);
			}
		}
	}
}
