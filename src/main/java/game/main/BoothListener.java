package game.main;

import com.lantenor.game.uc.R;
import java.util.Vector;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Confirm button of an item picker. The dialog is passed on to selectItemEntry rather than closed
 * here.
 */
final class BoothListener extends DialogButtonAction {
	final ItemStack[] items;
	final int flag;
	final short slot;
	final Vector entries;
	final GameView controller;

	BoothListener(GameView controller, ItemStack[] items, int flag, short slot, Vector entries) {
		this.controller = controller;
		this.items = items;
		this.flag = flag;
		this.slot = slot;
		this.entries = entries;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		// The selection's first element is the chosen row. A negative row or one past the end of
		// items shows a tip and keeps the dialog open.
		int[] selection = (int[]) dialog.getSelection();
		if (selection[0] >= 0 && selection[0] < this.items.length) {
			GameView.confirmBoothPurchase(this.controller, dialog, this.flag, this.slot, this.entries, this.items, selection[0]);
		} else {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_item));
		}

	}
}
