/*
 * Handles a purchase confirmation. The confirmation dialog is always closed. For a click on a view
 * with zOrder 8000, it goes on only when GameView.checkCost returns false for the record's
 * startTime, endTime and duration.
 */
package game.main;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import game.android.battle.Record;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class PurchaseConfirmListener extends DialogButtonAction {
	final GameView controller;
	final Record shop;
	final PopupDialog parentDialog;
	final int count;
	final short itemId;

	PurchaseConfirmListener(GameView controller, Record shop, PopupDialog parentDialog, int count, short itemId) {
		this.controller = controller;
		this.shop = shop;
		this.parentDialog = parentDialog;
		this.count = count;
		this.itemId = itemId;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000 && !GameView.checkCost(this.shop.startTime, this.shop.endTime, this.shop.duration)) {
			// A result of -1 from findEmptySlot shows the not-enough-bag-space tip and keeps the
			// parent dialog open.
			int emptySlot = GameState.instance.player.findEmptySlot();
			if (emptySlot == -1) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_enough_bag_pos_to_buy));
			} else {
				// Only when a free slot exists is the parent dialog closed and a packet of count,
				// itemId and the record sent; no callback is registered for it.
				this.parentDialog.dispose();
				Packet packet = Packet.createIntShortEntry(this.count, this.itemId, this.shop);
				GameView.send(true, packet);
			}
		}

	}
}
