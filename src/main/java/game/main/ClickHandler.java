/*
 * Handles a popup dialog button. The dialog is always closed. When the clicked view has zOrder
 * 8000, the shop panel is shown at the tab held in amount, with -1 mapped to tab 0. A new
 * ShopPanel is built and shown only when none is active; otherwise the active one switches tab.
 */
package game.main;

import app.android.barrier.ShopPanel;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ClickHandler extends DialogButtonAction {
	final int amount;
	final StateListener2 callback;

	ClickHandler(int amount, StateListener2 callback) {
		this.amount = amount;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			int tab = this.amount;
			if (tab == -1) {
				tab = 0;
			}

			if (ShopPanel.activeInstance == null) {
				TabPanel panel = new ShopPanel(tab, (short) 9999, (short) 0, null);
				if (this.callback != null) {
					panel.setStateListener(this.callback);
				}
				panel.show();
			} else {
				// The callback is set before setSelectedTab, just as the new-panel path attaches
				// its listener before show.
				if (this.callback != null) {
					ShopPanel.activeInstance.setCallback(this.callback);
				}
				ShopPanel.activeInstance.setSelectedTab(tab);
			}
		}

	}
}
