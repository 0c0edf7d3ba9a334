/*
 * Runs as the active scene's close callback, which ContestJoinCallback sets only while
 * failTipShown is true. It reopens the contest page. When the byte is 0, it also shows a fixed tip
 * whose toggle result goes to ContestTipToggleCallback.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.BooleanCallback;
import mmo3.android.ui.PopupDialog;
import app.android.barrier.ContestPage;
import game.main.ByteListener;

final class ContestFailTipCallback implements ByteListener
{
	final ContestJoinCallback owner;

	ContestFailTipCallback(ContestJoinCallback callback)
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
			BooleanCallback listener = new ContestTipToggleCallback(this);
			// The toggle starts as the negation of failTipShown, so it starts unchecked while the
			// tip is enabled.
			dialog.showTips("\u5931\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b,\u589e\u5f3a\u6218\u529b\u540e\u6709\u671b\u53cd\u8d25\u4e3a\u80dc\u54e6\uff01\u70b9\u51fb\u4e0a\u65b9\u7684\u3010\u589e\u5f3a\u6218\u529b\u3011\u6309\u94ae\u53ef\u4ee5\u627e\u5230\u65b9\u6cd5\uff01", !GameState.failTipShown,listener);
			dialog.show();
		}
	}
}
