package mmo3.android.ui;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

/**
 * Captures a slot click in a group of key/count items and opens
 * the text input for the targeted row.
 */
final class SlotClickListener implements ClickListener {
	final InfoPanel owner;
	final byte[] kinds;
	final ClickableView[] buttons;
	final String[] names;
	final int[] counts;

	SlotClickListener(InfoPanel owner, byte[] kinds, ClickableView[] buttons, String[] names, int[] counts) {
		this.owner = owner;
		this.kinds = kinds;
		this.buttons = buttons;
		this.names = names;
		this.counts = counts;
	}

	@Override
	public final void onClick(ClickableView widget) {
		// zOrder must be a valid index into all four arrays, which are read as parallel arrays.
		int index = widget.zOrder;
		// counts holds the input length limit for each row.
		int maxLength = counts[index];
		GameView.instance.showInputDialog(kinds[index], buttons[index].getText(),
				names[index], maxLength, new CountInputListener(this, index));
	}
}
