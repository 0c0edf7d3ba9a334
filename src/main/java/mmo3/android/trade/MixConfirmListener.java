/*
 * After the dialog is disposed, only the button whose zOrder is 8000 calls EnhanceMixPanel.tryMix.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class MixConfirmListener extends DialogButtonAction {

	final EnhanceMixPanel owner;

	MixConfirmListener(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(final PopupDialog sender, final ClickableView item, final byte mode) {
		sender.dispose();
		if (item.zOrder == 8000) {
			// selectedNode is read from the owner when the button is pressed, not when this
			// listener is built.
			EnhanceMixPanel.tryMix(this.owner, this.owner.selectedNode);
		}
	}
}
