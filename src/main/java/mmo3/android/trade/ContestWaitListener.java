/*
 * On a click, builds a claimReward status packet, registers the rank scene as its reply handler,
 * then passes it to GameView.send with true as the first argument.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.StatusPacket;

final class ContestWaitListener implements ClickListener
{
	final RankScene owner;

	ContestWaitListener(RankScene scene)
	{
		super();
		this.owner = scene;
	}

	@Override
	public final void onClick(ClickableView c)
	{
		StatusPacket packet = StatusPacket.claimReward();
		GameState.sendPacket(packet, this.owner);
		GameView view = GameView.instance;
		GameView.send(true, packet);
	}
}
