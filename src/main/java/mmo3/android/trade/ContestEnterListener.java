/*
 * Handles the click that enters a contest. The join request is sent at once when any one of four
 * things holds: the player's level is at or below minLevel, the low-level warning is off,
 * selectedContestId is 0, or the scene is loading. Otherwise a warning dialog is shown first, and
 * its buttons go to ContestLowLevelAction.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.packet.DataRequest;

final class ContestEnterListener implements ClickListener
{
	final RankScene owner;
	final int minLevel;
	final int contestId;
	final String password;

	ContestEnterListener(RankScene scene, int minLevel, int contestId, String password)
	{
		this.owner = scene;
		this.minLevel = minLevel;
		this.contestId = contestId;
		this.password = password;
	}

	@Override
	public final void onClick(ClickableView c)
	{
		// Example: at level 30 with minLevel 20, the warning on, a nonzero selectedContestId and
		// no loading, every test fails, so the warning dialog is shown.
		if (GameState.instance.player.level <= this.minLevel || !GameState.lowLevelWarn || RankScene.selectedContestId == 0 || RankScene.isLoading)
		{
			DataRequest request = DataRequest.ofIndexPair(this.contestId, RankScene.selectedContestId);
			// The reply is handled by ContestJoinCallback2, which is registered before
			// GameView.send dispatches the request.
			GameState.sendPacket(request, new ContestJoinCallback2(this));
			GameView view = GameView.instance;
			GameView.send(false, request);
		}
		else
		{
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText("\u8bf7\u6ce8\u610f");

			// One listener serves both buttons and tells them apart by the pressed button's
			// zOrder.
			ContestLowLevelAction listener = new ContestLowLevelAction(this);

			RichText tip = new RichText();
			tip.setFontSize((float) Layout.fontSize);
			tip.setColor(-13753339);
			tip.appendText((MainActivity.instance).getString(R.string.contest_level_low_tips1));
			tip.appendText((MainActivity.instance).getString(R.string.new_line));
			tip.appendText((MainActivity.instance).getString(R.string.contest_level_low_tips2));

			dialog.addRichText(tip);
			dialog.addCloseButton((MainActivity.instance).getString(R.string.contest_level_low_gohead),listener);
			dialog.addButton((MainActivity.instance).getString(R.string.contest_level_low_cancel),listener);
			dialog.show();
		}
	}
}
