/*
 * Takes a typed quantity and clamps it to the range from 1 to the stack count. The result goes to
 * entry 0 of the owner's int data, the slider and the label.
 */
package mmo3.android.ui;

import game.android.battle.ItemStack;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StepSlider;

/**
 * Parses typed item quantities and clamps them to the bounds of the owned stack.
 */
final class QuantityInputListener implements TextEntryListener {
	final InfoPanel owner;
	final ItemStack item;
	final StepSlider slider;
	final ClickableView label;

	QuantityInputListener(InfoPanel owner, ItemStack item, StepSlider slider, ClickableView label) {
		this.owner = owner;
		this.item = item;
		this.slider = slider;
		this.label = label;
	}

	@Override
	public final void onTextEntered(CharSequence input) {
		// Null or blank input changes nothing. Text that is not a whole number makes
		// Integer.parseInt throw NumberFormatException, and this method does not catch it.
		if (input != null) {
			String text = input.toString().trim();
			int length = text.length();
			
			if (length > 0) {
				int value = Integer.parseInt(text);
				// For example, 0 or -4 becomes 1, and 50 on a stack of 12 becomes 12.
				if (value <= 0) {
					value = 1;
				} else if (value > item.count) {
					value = item.count;
				}

				((int[]) owner.data)[0] = value;
				slider.setValue(value);
				label.setPlainText(value + "");
			}
		}
	}
}
