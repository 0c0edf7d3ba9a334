/*
 * Reacts to the buttons of a dialog raised for one shelved item, passing the screen and item
 * captured at construction to PeddleShelfScreen's static handlers.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ShelfItemHandler extends DialogButtonAction {
	final PeddleShelfScreen owner;
	final ItemStack peddleItem;

	ShelfItemHandler(PeddleShelfScreen owner, ItemStack peddleItem) {
		this.owner = owner;
		this.peddleItem = peddleItem;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		// The dialog always closes. Code 8000 confirms and 8001 cancels, and neither runs once the
		// character has peddled.
		dialog.dispose();
		// The peddling state is read when a button is pressed, not when the dialog was opened.
		if (!GameState.instance.player.isPeddling()) {
			if (item.zOrder == 8000) {
				PeddleShelfScreen.openItemDialog(owner, peddleItem);
			} else if (item.zOrder == 8001) {
				PeddleShelfScreen.takeOffShelf(owner, peddleItem);
			}
		}
	}
}
