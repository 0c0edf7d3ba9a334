package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class PeddleResultHandler extends DialogButtonAction {
	final PeddleScreen owner;
	final ItemStack peddleItem;

	PeddleResultHandler(PeddleScreen owner, ItemStack peddleItem) {
		this.owner = owner;
		this.peddleItem = peddleItem;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		// The dialog always closes. Code 8000 confirms and 8001 cancels, and neither runs once the
		// character has peddled.
		dialog.dispose();
		if (!GameState.role.character.hasPeddled()) {
			if (item.code == 8000) {
				PeddleScreen.confirmPeddle(owner, peddleItem);
			} else if (item.code == 8001) {
				PeddleScreen.cancelPeddle(owner, peddleItem);
			}
		}
	}
}
