package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.DialogFactory;

final class VipCheckHandler extends DialogButtonAction {
	final PetMixMenuListener owner;

	VipCheckHandler(PetMixMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		// Code 8000 opens the VIP dialog when the character is not busy and the VIP purchase dialog
		// when it is.
		if (item.zOrder == 8000) {
			if (!GameState.instance.player.isBusy()) {
				DialogFactory.createVipDialog(GameState.instance.player.task);
			} else {
				DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
			}
		}
	}
}
