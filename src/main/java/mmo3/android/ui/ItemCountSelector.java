package mmo3.android.ui;

import mmo3.android.ui.list.ProgressCallback;

/**
 * Receives the selected item quantity and mirrors it in
 * both the label and the internal data array.
 */
final class ItemCountSelector extends ProgressCallback {

	final ItemSelectListener owner;

	ItemCountSelector(ItemSelectListener owner) {
		this.owner = owner;
	}

	@Override
	public final void applyValue(int value) {
		((int[]) owner.owner.data)[1] = value;
		owner.button.setPlainText(value + "");
	}
}
