package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;

/**
 * Parses the entered number into data slot 2 and shows it on the button.
 */
final class PriceInputListener implements TextEntryListener {
	final ClickableView button;
	final InfoPanel owner;

	PriceInputListener(InfoPanel owner, ClickableView button) {
		this.button = button;
		this.owner = owner;
	}

	@Override
	public final void onTextEntered(CharSequence result) {
		String text = result.toString();
		// Blank input leaves slot 2 and the button unchanged.
		if (text != null && text.trim().length() > 0) {
			((int[]) owner.data)[2] = Integer.parseInt(text);
			// Shows the parsed value, so "007" displays as "7".
			button.setPlainText(Integer.toString(((int[]) owner.data)[2]));
		}
	}
}
