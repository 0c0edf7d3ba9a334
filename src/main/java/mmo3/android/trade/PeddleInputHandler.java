/*
 * Checks the quantity and prices typed for a stall item when the confirm button (code 8000) is
 * pressed. Valid input either puts the item on the shelf (bagMode) or re-prices an item already
 * shelved. On invalid input the dialog stays open so the player can correct it. If the player is
 * already peddling or the item cannot be peddled, the dialog closes with no action.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

/**
 * 处理摆摊商品数量与价格的输入
 *
 */
final class PeddleInputHandler extends DialogButtonAction {
	final PeddleShelfScreen owner;
	final ItemStack peddleItem;

	PeddleInputHandler(PeddleShelfScreen owner, ItemStack peddleItem) {
		this.owner = owner;
		this.peddleItem = peddleItem;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		if (item.zOrder == 8000) {
			if (GameState.instance.player.isPeddling()
					|| !PeddleShelfScreen.isPeddleable(peddleItem.item)) {
				dialog.dispose();
				return;
			}
			// [0] 数量, [1] 和 [2] 价格
			int[] price = (int[]) dialog.getSelection();
			// For an item with count 3: a quantity of 5 shows the not-enough tip, and a quantity
			// of 2 with both prices 0 asks for a price. One positive price is enough.
			if (price[0] <= 0) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_item_should_more_than_zero));
			} else if (price[0] > peddleItem.count) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_enough_item_to_peddle));
			} else if (price[1] <= 0 && price[2] <= 0) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_item_price));
			} else {
				dialog.dispose();
				if (owner.bagMode) {
					PeddleShelfScreen.putOnShelf(owner, peddleItem, (short) price[0], price[1], price[2]);
				} else {
					// Re-pricing uses only the two prices; the typed quantity is ignored.
					PeddleShelfScreen.resetShelfPrice(owner, peddleItem, price[1], price[2]);
				}
			}
		}
	}
}
