/*
 * Closes the dialog and, for a click on a view with zOrder 8000, shows the shop at tab 3. A new
 * ShopPanel is built and shown when none is active; otherwise the active panel switches to that
 * tab.
 */
package game.main;

import app.android.barrier.ShopPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ShopAction extends DialogButtonAction {
	final int amount = 3;

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			int tab = this.amount;
			if (tab == -1) {
				tab = 0;
			}

			if (ShopPanel.activeInstance == null) {
				(new ShopPanel(tab, (short) 9999, (short) 0, null)).show();
			} else {
				ShopPanel.activeInstance.setSelectedTab(tab);
			}
		}

	}
}
