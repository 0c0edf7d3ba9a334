/*
 * On click, opens a CompareTooltip anchored at the button with one number button, passing
 * screenWidth >> 4 (1280 gives 80) and the ScreenMetrics.insets entry indexed by the button's
 * zOrder.
 */
package mmo3.android.ui;

import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class BoundsInputListener implements ClickListener {

	final InfoPanel owner;
	
	BoundsInputListener(final InfoPanel owner) {
		
		this.owner = owner;
	}

	@Override
	public final void onClick(final ClickableView button) {
		
		final CompareTooltip tip = new CompareTooltip(button, false);
		tip.addNumberButton(0, ScreenMetrics.screenWidth >> 4, ScreenMetrics.insets[button.zOrder], new QuantityPickedCallback(this, button));
		tip.show();
	}
}
