/*
 * Handles the sell count dialog: the dialog always closes, and only the button with zOrder 8000
 * chooses the item with the count from the dialog.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class TradeSellCountAction extends DialogButtonAction {
	final ShopPanel window;

	TradeSellCountAction(final ShopPanel window) {
		super();
		this.window = window;
	}

	@Override
	public final void onAction(final PopupDialog window, final ClickableView button, final byte actionId) {
		window.dispose();
		if (button.zOrder == 8000) {
			// Index 0 of the dialog's int array selection holds the count, narrowed to short.
			short count = (short) ((int[]) window.getSelection())[0];
			ShopPanel.selectItemAt(this.window, count);
			return;
		}
		return;
	}
}
