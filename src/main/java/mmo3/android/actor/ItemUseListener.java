/*
 * Dialog button handler that always disposes the dialog first. Only when the pressed view's zOrder
 * is 8000 does it look up 12008 through TouchDispatcher.find and select tab 2 on that TabPanel.
 */
package mmo3.android.actor;

import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.DialogButtonAction;

final class ItemUseListener extends DialogButtonAction {
	final PlayerCharacter owner;

	ItemUseListener(PlayerCharacter character) {
		owner = character;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte action) {
		dialog.dispose();

		if (view.zOrder == 8000) {
			TabPanel panel = (TabPanel) TouchDispatcher
					.find(12008);
			// The lookup can return null, and then nothing more happens.
			if (panel != null) {
				panel.setSelectedTab(2);
			}
		}
	}
}
