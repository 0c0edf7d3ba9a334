/*
 * Closes the dialog and, for a click on a view with zOrder 8000 while an EnhancePanel instance
 * exists, prepares that panel. It sets flags to 1, installs a new EquipEnhanceView as the layout,
 * selects tab 0 and sends a request packet. Nothing happens when no panel exists.
 */
package game.main;

import game.android.battle.GameState;
import app.android.barrier.EnhancePanel;
import mmo3.android.trade.EquipEnhanceView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class GotoEnhanceAction extends DialogButtonAction {
	GotoEnhanceAction() {
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			if (EnhancePanel.instance != null) {
				EnhancePanel.instance.setFlags((byte) 1);
				EquipEnhanceView enhanceView = new EquipEnhanceView();
				EnhancePanel.instance.setLayout(enhanceView);
				EnhancePanel.instance.setSelectedTab(0);
				Packet msg = Packet.ofTextAndShorts((byte) 1, "", (short) 0, (short) 0);
				// The view just installed is registered with GameState.sendPacket before
				// GameView.send dispatches the packet.
				GameState.sendPacket(msg, enhanceView);
				GameView.send(false, msg);
			}
		}

	}
}
