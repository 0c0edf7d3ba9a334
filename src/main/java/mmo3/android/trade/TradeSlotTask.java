/*
 * Confirms a buy or sell of one shop slot: the dialog always closes, and only the button with
 * zOrder 8000 acts, selling in sell mode and buying otherwise.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class TradeSlotTask extends DialogButtonAction {
	final short slot;
	final ShopPanel owner;

	TradeSlotTask(final ShopPanel owner, final short slot) {
		super();
		this.owner = owner;
		this.slot = slot;
	}

	@Override
	public final void onAction(final PopupDialog window, final ClickableView button, final byte actionId) {
		window.dispose();
		if (button.zOrder == 8000) {
			if (this.owner.sellMode) {
				ShopPanel.sellItem(this.owner, this.slot);
				return;
			}

			ShopPanel.buyItem(this.owner, this.slot);
			return;
		}
	}
}
