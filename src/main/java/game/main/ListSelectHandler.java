/*
 * List click action: it uses the clicked view's zOrder as an index into the player's
 * pendingAchievements, casts that element to QuestData and shows it with GameView.showQuestInfo.
 * Nothing happens while the player reports busy, and the popup stays open.
 */
package game.main;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ListSelectHandler extends DialogButtonAction {
	final Packet   packet;

	ListSelectHandler(final Packet p) {
		packet = p;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		if (!GameState.instance.player.isBusy()) {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException when zOrder lies outside the
			// vector, so the row's zOrder must match its element's position.
			final QuestData selected = (QuestData)GameState.instance.player.pendingAchievements.elementAt(cli.zOrder);
			GameView.instance.showQuestInfo(selected);
		}
	}
}
