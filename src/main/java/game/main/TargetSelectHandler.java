/*
 * Shows the quest given at construction through GameView.showQuestInfo unless the player reports
 * busy. It leaves the popup open and needs a loaded player in GameState.
 */
package game.main;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class TargetSelectHandler extends DialogButtonAction {
	final Packet	packet;
	final QuestData	quest;

	TargetSelectHandler(final Packet owner, final QuestData data) {
		packet = owner;
		quest = data;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		if (!GameState.instance.player.isBusy())
			GameView.instance.showQuestInfo(quest);
	}
}
