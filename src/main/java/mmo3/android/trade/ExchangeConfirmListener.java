/*
 * On the 8000 button, it checks the cost, calls clearPendingReplies, and then sends up to three
 * requests tagged 1, 2 and 3 for gold, silver and copper, adding one to pendingReplies for each
 * request sent.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * Confirms the exchange and sends one request per non-zero amount.
 */

final class ExchangeConfirmListener extends DialogButtonAction {

	ExchangeConfirmListener(ExchangePage panel) {
		this.panel = panel;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView sender, byte check) {
		dialog.dispose();

		if (sender.zOrder == 8000) {
			// Only gold and silver are summed for the check: gold 5 and silver 3 pass 8 to
			// checkCost, whatever copper holds.
			int totalSilverAmount = panel.goldAmount + panel.silverAmount;
			// A true result returns before any request is sent or any counter changes.
			if (GameView.checkCost(totalSilverAmount, 0, 0)) {
				return;
			}
			// Runs before any request goes out, so the increments below count only this batch:
			// gold 5, silver 0 and copper 2 add 2.
			ExchangePage.clearPendingReplies(panel);

			// send each non-zero amount
			Packet op;
			// An amount is sent only when it is positive; zero or negative amounts are skipped.
			if (panel.goldAmount > 0) {
				op = Packet.makeByteIntCommand((byte) 1, panel.goldAmount);
				GameState.sendPacket(op, panel);
				GameView.send(true, op);
				++panel.pendingReplies;
			}
			if (panel.silverAmount > 0) {
				op = Packet.makeByteIntCommand((byte) 2, panel.silverAmount);
				GameState.sendPacket(op, panel);
				GameView.send(true, op);
				++panel.pendingReplies;
			}
			if (panel.copperAmount > 0) {
				op = Packet.makeByteIntCommand((byte) 3, panel.copperAmount);
				GameState.sendPacket(op, panel);
				GameView.send(true, op);
				++panel.pendingReplies;
			}
		}
	}

	final ExchangePage panel;
}
