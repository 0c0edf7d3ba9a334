/*
 * Closes the dialog and, whatever view was clicked, either shows a tip when the player is busy or
 * starts path-finding to the stored npc. The path-finding goes through GameView.instance.findWay
 * with false.
 */
package game.main;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class QuestNpcListener extends DialogButtonAction {
	final GameView controller;
	final QuestData npc;

	QuestNpcListener(GameView controller, QuestData npc) {
		this.controller = controller;
		this.npc = npc;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (GameState.instance.player.isBusy()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
		} else {
			GameView.instance.findWay(this.npc, false);
		}
	}
}
