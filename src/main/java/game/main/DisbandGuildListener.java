/*
 * Handles a disband request from a text-input dialog. After closing the dialog, and only for a
 * click on a view with zOrder 8000, it refuses while the player has a pkTargetId. Otherwise it
 * sends a packet only when the trimmed typed text equals the R.string.delete_en resource.
 */
package game.main;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class DisbandGuildListener extends DialogButtonAction {
	final GameView controller;
	final ResultListener callback;

	DisbandGuildListener(GameView controller, ResultListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			// Any pkTargetId other than -1 stops here with a tip.
			if (GameState.instance.player.pkTargetId != -1) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_disband_guild_when_declare_battle));
			} else {
				// The typed text is read after dispose has already run, so this relies on the
				// dialog still holding its selection.
				String input = (String) dialog.getSelection();
				// A null entry or any mismatch, including one of letter case since equals is
				// case-sensitive, shows a tip instead of sending.
				if (input != null && input.trim().equals(MainActivity.instance.getString(R.string.delete_en))) {
					Packet packet = Packet.buildRefreshPacket();
					if (this.callback != null) {
						GameState.sendPacket(packet, this.callback);
					}
					GameView.send(false, packet);
				} else {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_guild_not_disband));
				}
			}
		}

	}
}
