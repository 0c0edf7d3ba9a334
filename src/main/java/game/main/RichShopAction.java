/*
 * Opens the shop after closing the dialog, for a click on a view with zOrder 8000. With no active
 * ShopPanel it builds and shows one; otherwise it switches the active one.
 */
package game.main;

import app.android.barrier.ShopPanel;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

/**
 * Same flow as ShopAction but for tab 0. Any callback is set on the panel before its tab is
 * shown.
 */
final class RichShopAction extends DialogButtonAction {
	final int amount = 0;
	final StateListener2 callback = null;

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			int tab = this.amount;
			if (tab == -1) {
				tab = 0;
			}

			// A new panel is built only when ShopPanel.activeInstance is null; otherwise the
			// existing panel is reused and moved to the tab.
			if (ShopPanel.activeInstance == null) {
				TabPanel panel = new ShopPanel(tab, (short) 9999, (short) 0, null);
				if (this.callback != null) {
					panel.setStateListener(this.callback);
				}
				panel.show();
			} else {
				if (this.callback != null) {
					ShopPanel.activeInstance.setCallback(this.callback);
				}
				ShopPanel.activeInstance.setSelectedTab(tab);
			}
		}

	}
}
