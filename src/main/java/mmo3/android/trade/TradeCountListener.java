/*
 * Shows the slider's current value as the label of the shop panel's confirm button whenever the
 * value changes.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ProgressCallback;

final class TradeCountListener extends ProgressCallback {
	final ShopPanel window;

	TradeCountListener(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void applyValue(final int progress) {
		this.window.confirmButton.setPlainText("" + progress);
	}
}
