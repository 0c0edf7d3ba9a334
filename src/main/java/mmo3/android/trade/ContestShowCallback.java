/*
 * Builds a RoundSelectPanel from a Skill2[] reply. The panel is kept in the scene's playerState
 * field, centred, and added as a child.
 */
package mmo3.android.trade;

import game.android.battle.Skill2;
import game.main.Packet;
import game.main.ResultListener;

final class ContestShowCallback implements ResultListener
{
	final RankScene owner;

	ContestShowCallback(RankScene scene)
	{
		super();
		this.owner = scene;
	}

	@Override
	public final void onResult(Packet packet)
	{
		owner.playerState = new RoundSelectPanel(this.owner, (Skill2[])packet.result);
		// Centred by shifting (scene size minus panel size) right once.
		owner.playerState.x = owner.width - owner.playerState.width >> 1;
		owner.playerState.y = owner.height - owner.playerState.height >> 1;
		owner.addChild(owner.playerState);
	}
}
