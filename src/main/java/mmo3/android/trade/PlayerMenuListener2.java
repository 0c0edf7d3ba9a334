/*
 * Handles a choice from the popup menu opened over a ranking entry. It matches the chosen row's
 * text against localized strings to decide what to do with the target player. The popup is
 * disposed first, whatever is chosen. Each action passes the target's id, and usually its name,
 * with the ranking panel as host.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.CompareTooltip;
import game.android.battle.GameState;
import game.android.battle.RankEntry;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class PlayerMenuListener2 implements OnSelectListener {

	final RankingPanel host;
	final CompareTooltip panel;
	final RankEntry target;

	PlayerMenuListener2(final RankingPanel host, final CompareTooltip panel, final RankEntry target) {
		this.host = host;
		this.panel = panel;
		this.target = target;
	}

	@Override
	public final void onItemSelected(final ClickableView sender, final int tag) {
		this.panel.dispose();
		final String text = sender.getText();
		// A negative tag, or text that is null or only whitespace, does nothing beyond closing the
		// popup.
		if (tag >= 0) {
			if (text != null && text.trim().length() > 0) {
				// Matching is by displayed text, so each menu label must equal one of these string
				// resources exactly. The first match wins, and unmatched text is ignored.
				if (MainActivity.instance.getString(R.string.detail2).equals(text)) {
					// The detail view is skipped while GameView is locked.
					if (!GameView.isLocked()) {
						ChatInfo.showDetail(this.target.getId(), this.host);
					}
				} else if (MainActivity.instance.getString(R.string.add_friend).equals(text)) {
					GameView.instance.sendFriendRequest(this.target.getId(), this.target.getName(), this.host);
				} else if (MainActivity.instance.getString(R.string.add_black).equals(text)) {
					GameView.instance.addBlacklistWithText(this.target.getId(), this.target.getName(), this.host);
				} else if (MainActivity.instance.getString(R.string.team_invitation).equals(text)) {
					GameState.inviteTeam(this.target.getId(), this.target.getName(), this.host);
				} else if (MainActivity.instance.getString(R.string.team_application).equals(text)) {
					GameState.applyTeam(this.target.getId(), this.target.getName(), this.host);
				} else if (MainActivity.instance.getString(R.string.invite_guild).equals(text)) {
					// A guild invite sends a packet built from the target id through both
					// GameState and GameView. It then shows a tip with the target's name placed
					// between the color_sharp/color_decrease resources and a second color_sharp.
					final Packet p = Packet.buildAssetRequest(this.target.getId());
					GameState.sendPacket(p, this.host);
					GameView.send(false, p);
					GameView.instance.showTip(
							  MainActivity.instance.getString(R.string.tip_invite_guild_1)
							+ MainActivity.instance.getString(R.string.color_sharp)
							+ MainActivity.instance.getString(R.string.color_decrease)
							+ this.target.getName()
							+ MainActivity.instance.getString(R.string.color_sharp)
							+ MainActivity.instance.getString(R.string.tip_invite_guild_2));
				} else if (MainActivity.instance.getString(R.string.whisper).equals(text)) {
					// Whisper opens a chat prompt addressed to the target's id and name.
					final int id = this.target.getId();
					final String name = this.target.getName();
					this.target.getScore();
					ChatChannelPanel.promptTalkTo(id, name);
				}
			}
		}
	}
}
