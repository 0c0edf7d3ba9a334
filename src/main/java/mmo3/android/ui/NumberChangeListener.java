package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.IntListener;

/**
 * Stores the chosen number and shows it on the button.
 */
final class NumberChangeListener implements IntListener {
	final ClickableView button;
	final InfoPanel owner;

	NumberChangeListener(InfoPanel owner, ClickableView button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public final void onValue(int value) {
		((int[]) owner.data)[0] = value;
		button.setPlainText(value+ "");
	}
}
