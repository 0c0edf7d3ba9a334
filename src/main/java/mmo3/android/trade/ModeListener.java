/*
 * Handles a tab switch on ConsignPage. It stores the tab as mode, clears the list, switches the
 * price caption between unit price for purchases and total price for consignments, and requests
 * the first page of the new tab.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.archive.Layout;
import game.main.MainActivity;

final class ModeListener implements TabSelectListener {
	private final ConsignPage owner;

	ModeListener(ConsignPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onTabSelected(final int newTab) {
		this.owner.mode = newTab;
		this.owner.onOrdersLoaded(null, GameState.sizes[1] * 5 >> 2);

		if (newTab == 0) {
			this.owner.priceLabel.setPlainText(MainActivity.instance
					.getString(R.string.set_purchase_item_price)
					+ "(" + MainActivity.instance.getString(R.string.single_price) + ")");
		} else {
			this.owner.priceLabel.setPlainText(MainActivity.instance
					.getString(R.string.set_consign_item_price)
					+ "(" + MainActivity.instance.getString(R.string.total_price) + ")");
		}

		// Start again at offset 0 with 20 per page; the loading text set next replaces the no-data
		// text left by the clear.
		this.owner.nextSeq = 0;
		this.owner.pageSize = 20;
		this.owner.loadingLabel.setTextStyled(MainActivity.instance
				.getString(R.string.tips_loading), 0xffffffff, 0xff2e2405,
				Layout.SHADOWDEPTH);

		this.owner.requestPage();
	}
}
