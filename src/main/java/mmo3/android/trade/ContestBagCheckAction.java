package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.DataRequest;

final class ContestBagCheckAction extends DialogButtonAction
{
	final RankScene owner;

	ContestBagCheckAction(RankScene scene)
	{
		super();
		this.owner = scene;
	}

	@Override
	public final void onAction(PopupDialog d, ClickableView c, byte b)
	{
		d.dispose();
		// The request is sent only when checkCost returns false for the bag costs (amounts D to F). It is sent with
		// true as the first argument.
		if (!GameView.checkCost(this.owner.contestInfo.amountD, this.owner.contestInfo.amountE, this.owner.contestInfo.amountF))
		{
			DataRequest request = DataRequest.requestAddTry();
			// The owning scene is registered to handle the reply before the request is sent.
			GameState.sendPacket(request, this.owner);
			GameView view = GameView.instance;
			GameView.send(true, request);
		}
	}
}
