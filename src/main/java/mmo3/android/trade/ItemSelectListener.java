/*
 * Stores the tapped pay option index on the trade screen and starts the payment flow for it on the
 * UI thread.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.MainActivity;

final class ItemSelectListener implements OnSelectListener {
	final TradeScreen owner;

	ItemSelectListener(final TradeScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(final ClickableView button, final int itemIndex) {
		// The index must be stored before the task is posted, because the task reads selectedIndex
		// when it runs.
		this.owner.selectedIndex = itemIndex;
		MainActivity.instance.runOnUiThread(new PayLaunchTask(this.owner));
	}
}
