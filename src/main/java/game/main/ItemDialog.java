/*
 * Closes the dialog and, for a click on a view with zOrder 8000 when no ShopPanel is active,
 * stores amount as the pending index along with any callback. It then sends a packet of itemId, 0
 * and the tab. An index of -1 maps to tab 0, and nothing is sent while a panel is already active.
 */
package game.main;

import app.android.barrier.ShopPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ItemDialog extends DialogButtonAction {
	final int index;
	final int amount;
	final StateListener2 callback;
	final short itemId;

	ItemDialog(int index, int amount, StateListener2 callback, short itemId) {
		this.index = index;
		this.amount = amount;
		this.callback = callback;
		this.itemId = itemId;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			int tab = this.index;
			if (tab == -1) {
				tab = 0;
			}

			if (ShopPanel.activeInstance == null) {
				ShopPanel.setPendingIndex(this.amount);
				if (this.callback != null) {
					ShopPanel.setCallback(this.callback);
				}

				Packet packet = Packet.buildShortTwoBytes(this.itemId, (byte) 0, (byte) tab);
				packet.ready = true;
				GameView.send(true, packet);
			}
		}

	}
}
