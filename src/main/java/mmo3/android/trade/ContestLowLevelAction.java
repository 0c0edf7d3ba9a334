/*
 * Handles both buttons of the low-level warning dialog. It stores the dialog's enabled2 flag as
 * the new warning setting, then sends the join request with ContestJoinCallback only for the
 * button with zOrder 8000.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.DataRequest;

final class ContestLowLevelAction extends DialogButtonAction
{
	final ContestEnterListener owner;

	ContestLowLevelAction(ContestEnterListener listener)
	{
		super();
		this.owner = listener;
	}

	@Override
	public final void onAction(PopupDialog d, ClickableView b, byte b2)
	{
		d.dispose();

		// This is saved for either button, so cancelling still updates the warning preference.
		GameState.lowLevelWarn = d.content.enabled2;
		GameState.saveMissionConfig();
		if (b.zOrder == 8000)
		{
			DataRequest request = DataRequest.ofIndexPair(this.owner.contestId,RankScene.selectedContestId);
			GameState.sendPacket(request, new ContestJoinCallback(this));
			GameView view = GameView.instance;
			GameView.send(false, request);
		}
	}
}
