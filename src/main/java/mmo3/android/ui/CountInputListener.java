package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;

/**
 * Receives the quantity entered for one key/count slot and updates its button text.
 */
final class CountInputListener implements TextEntryListener {

	final SlotClickListener parent;
	final int index;

	CountInputListener(SlotClickListener parent, int index) {
		this.parent = parent;
		this.index = index;
	}

	@Override
	public final void onTextEntered(CharSequence result) {
		// Null or blank input is stored as "0"; other text is kept untrimmed.
		String text = (result != null && result.toString().trim().length() > 0) ? result.toString() : "0";
		parent.buttons[index].setPlainText(text.toString());
		((String[]) parent.owner.data)[index] = text;
	}
}
