package mmo3.android.trade;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.TeamInfo;

final class ContestJoinCallback implements ResultListener
{
	final ContestLowLevelAction owner;

	ContestJoinCallback(ContestLowLevelAction action)
	{
		this.owner = action;
	}

	@Override
	public final void onResult(Packet packet)
	{
		// The reply's team info gets the player as the challenger, the contest id, the password and the scene's
		// slot before entering the contest.
		TeamInfo teamInfo = (TeamInfo)packet.result;
		teamInfo.setRank(GameState.instance.player.tileId);
		teamInfo.setSequence(this.owner.owner.contestId);
		teamInfo.setDetail(this.owner.owner.password);
		teamInfo.slot = this.owner.owner.owner.rankInfo.getSlotIndex();
		RankScene.enter(teamInfo);

		// The fail tip is queued only while the tip setting is on.
		if (GameState.failTipShown)
		{
			ContestFailTipCallback callback = new ContestFailTipCallback(this);
			GameView.activeScene.setCloseCallback(callback);
		}

		// If a result callback is set, it is told the outcome with code 2.
		if (this.owner.owner.owner.resultCallback != null)
		{
			this.owner.owner.owner.resultCallback.apply(2);
		}
	}
}
