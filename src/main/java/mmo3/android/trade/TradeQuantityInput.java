/*
 * Parses the count typed into the shop's count dialog, clamps it, and writes it to both the
 * confirm button label and the count slider.
 */
package mmo3.android.trade;

import game.android.battle.ItemStack;
import mmo3.android.chatinput.TextEntryListener;

final class TradeQuantityInput implements TextEntryListener {
	final ShopPanel window;

	TradeQuantityInput(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void onTextEntered(final CharSequence inputText) {
		// Null, empty or blank input leaves the count unchanged.
		if (inputText != null) {
			String text = inputText.toString().trim();
			if (text.length() > 0) {
				ItemStack stack;
				if (this.window.sellMode) {
					stack = this.window.itemList.getSlot(this.window.selectedIndex).getStack();
				} else {
					stack = this.window.bagList.getSelectedSlot();
				}

				if (stack != null && stack.item != null && stack.count > 0) {
					// Integer.parseInt throws NumberFormatException on text that is not a plain
					// integer.
					int count = Integer.parseInt(text);
					// A count of zero or less becomes 1; in sell mode the upper limit is the
					// stack's own count, otherwise the item's maxStack, so selling "9" from a
					// stack of 5 gives 5.
					if (count <= 0) {
						count = 1;
					}

					if (this.window.sellMode) {
						if (count > stack.count) {
							count = stack.count;
						}
					} else if (count > stack.item.maxStack) {
						count = stack.item.maxStack;
					}

					this.window.confirmButton.setPlainText("" + count);
					this.window.countSlider.setValue(count);
					return;
				}
			}
		}
	}
}
