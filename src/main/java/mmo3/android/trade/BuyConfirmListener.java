/*
 * Confirms a mix in the enhance panel. The 8000 button runs tryMix on the panel's selectedNode,
 * which is read when the button is pressed rather than when the dialog was built.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class BuyConfirmListener extends DialogButtonAction {

	final EnhanceMixPanel owner;

	BuyConfirmListener(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(final PopupDialog sender, final ClickableView item, final byte mode) {
		sender.dispose();
		if (item.zOrder == 8000) {
			EnhanceMixPanel.tryMix(this.owner, this.owner.selectedNode);
		}
	}
}
