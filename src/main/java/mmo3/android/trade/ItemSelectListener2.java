/*
 * Forwards each list selection on ConsignPage to selectRow, which shows that order and requests
 * its details when they are missing.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemSelectListener2 implements OnSelectListener {
	private final ConsignPage owner;

	ItemSelectListener2(ConsignPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(final ClickableView listItem,
			final int index) {
		this.owner.selectRow(index);
	}
}
