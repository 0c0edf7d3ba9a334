/*
 * Any button press only disposes the dialog; the owner panel, the button and the mode are not
 * read.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class MissingMaterialListener extends DialogButtonAction {

	final EnhanceMixPanel owner;

	MissingMaterialListener(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(final PopupDialog sender, final ClickableView item, final byte mode) {
		sender.dispose();
	}
}
