/*
 * Acts on a choice from the popup menu opened for a chat message's sender. The dialog is closed
 * first on every selection. The chosen caption is then compared with localized menu strings to
 * pick an action aimed at the sender's id and name. Blank or unmatched captions only close the
 * menu.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import app.android.barrier.TabPanel;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ChatMenuListener implements OnSelectListener {
	final CompareTooltip dialog;
	final ChatMessage target;
	final ChatChannelPanel panel;

	ChatMenuListener(final ChatChannelPanel panel,
			final CompareTooltip tooltip, final ChatMessage channel) {
		this.panel = panel;
		dialog = tooltip;
		target = channel;
	}

	@Override
	public final void onItemSelected(final ClickableView view,
			final int i) {
		// Dismissed before any branch, so even a blank entry closes the menu.
		dialog.dispose();
		// Dispatch is by caption text, not by index i, so menu order does not matter, but captions
		// must match these string resources exactly.
		final String captionMathced = view.getText();
		if (captionMathced != null && captionMathced.trim().length() > 0) {
			if (captionMathced.equals(MainActivity.instance
					.getString(R.string.detail2))) {
				ChatInfo.showDetail(target.senderId);
			} else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.whisper))) {
                ChatChannelPanel.notifyTalkTo(target.senderId,
						target.senderName);
            } else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.add_friend))) {
				GameView.instance.addFriend(target.senderId);
            } else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.send_mail))) {
				// Opens the mail composer in a TabPanel, prefilled with the sender as recipient.
				new TabPanel(12099, MainActivity.instance
						.getString(R.string.send_mail),
						new MailSendPage(target.senderId,
						target.senderName),
						(byte) 1)
						.show();
            } else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.add_black))) {
				GameView.instance.addBlacklist(target.senderId);
			} else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.team_invitation))) {
				// An invite is sent if the player is a leader or is not flagged isMonster.
				if (GameState.instance.player.isLeader()
						|| !GameState.instance.player.isMonster()) {
					GameState.inviteToTeam(target.senderId,
							target.senderName);
				}
            } else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.team_application))) {
				// An application needs only that the player is not flagged isMonster.
				if (!GameState.instance.player.isMonster()) {
					GameState.applyToTeam(target.senderId,
							target.senderName);
				}
            } else if (captionMathced.equals(MainActivity.instance
					.getString(R.string.invite_guild))) {
                // A guild invitation is sent as an asset request packet carrying the sender's id.
                final Packet packet = Packet.buildAssetRequest(target.senderId);
                GameView.send(false, packet);
            }
		}
	}
}
