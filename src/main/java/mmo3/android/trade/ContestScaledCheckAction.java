/*
 * Asks for a scaled cost before clearing a cooldown. Each of amounts A to C is multiplied by scale
 * and passed to GameView.checkCost. Only a false result sends the clear-cooldown request, with the
 * scene as its reply listener.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.DataRequest;

final class ContestScaledCheckAction extends DialogButtonAction
{
	final RankScene owner;
	final int scale;

	ContestScaledCheckAction(RankScene scene, int scale)
	{
		super();
		this.owner = scene;
		this.scale = scale;
	}

	@Override
	public final void onAction(PopupDialog d, ClickableView c, byte b)
	{
		d.dispose();
		// Example: amountA 10 with scale 3 checks 30. A scale of 1 checks the plain amounts.
		if (!GameView.checkCost(this.owner.contestInfo.amountA * this.scale, this.owner.contestInfo.amountB * this.scale, this.owner.contestInfo.amountC * this.scale))
		{
			DataRequest request = DataRequest.requestClearCooldown();
			GameState.sendPacket(request, this.owner);
			GameView view = GameView.instance;
			GameView.send(true, request);
		}
	}
}
