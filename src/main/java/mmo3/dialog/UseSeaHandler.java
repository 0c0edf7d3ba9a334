package mmo3.dialog;

import game.android.battle.GameState;
import game.main.GameView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * "Use now" button of the sea item dialog: uses the first bag stack of that sea item.
 */
final class UseSeaHandler extends DialogButtonAction {
	private final short itemCode;

	UseSeaHandler(short itemCode) {
		this.itemCode = itemCode;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte flag) {
		dialog.dispose();
		// A sea item no longer in the bag leaves nothing to use.
		short slot = GameState.instance.player.findSlotByItemId(this.itemCode);
		if (slot >= 0) {
			GameView.instance.useItemOrNpc(slot, null);
		}
	}
}
