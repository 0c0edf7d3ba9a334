/*
 * Closes the warning dialog and asks the owning RankScene to rematch, whichever button or code
 * came with the press.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class FriendAddWarnAction extends DialogButtonAction
{
	final RankScene owner;

	FriendAddWarnAction(RankScene scene)
	{
		this.owner = scene;
	}

	@Override
	public final void onAction(PopupDialog d, ClickableView c, byte b)
	{
		d.dispose();
		RankScene.rematch(this.owner);
	}
}
