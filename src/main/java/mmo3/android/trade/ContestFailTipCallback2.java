/*
 * Close callback for the join path that goes through ContestEnterListener. It reopens the contest
 * page and, for byte 0, shows the fixed tip with ContestTipToggleCallback2.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.BooleanCallback;
import mmo3.android.ui.PopupDialog;
import app.android.barrier.ContestPage;
import game.main.ByteListener;

final class ContestFailTipCallback2 implements ByteListener
{
	final ContestJoinCallback2 owner;

	ContestFailTipCallback2(ContestJoinCallback2 callback)
	{
		super();
		this.owner = callback;
	}

	@Override
	public final void onByte(byte b)
	{
		new ContestPage().show();
		if (b == 0)
		{
			PopupDialog dialog = new PopupDialog((byte) 0);
			BooleanCallback listener = new ContestTipToggleCallback2(this);
			// The conditional works out to !failTipShown, the same starting value the other tip
			// callback uses.
			dialog.showTips("失败乃兵家常事,增强战力后有望反败为胜哦！点击上方的【增强战力】按钮可以找到方法！", GameState.failTipShown ? !true : !false,listener);
			dialog.show();
		}
	}
}
