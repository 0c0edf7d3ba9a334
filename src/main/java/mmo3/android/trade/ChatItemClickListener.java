/*
 * Opens a player menu for a tapped chat bubble, looking the message up by the view's zOrder in the
 * panel's channel list. Senders with an id of zero or less, the player's own messages and blocked
 * senders get no menu. A stunned player sees only the whisper entry, answered by
 * DialogConfirmListener. Otherwise the menu is built item by item and answered by
 * ChatMenuListener.
 */
package mmo3.android.trade;

import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.CompareTooltip;
import game.main.MainActivity;

final class ChatItemClickListener implements ClickListener {

	ChatItemClickListener(ChatChannelPanel panel) {
		this.panel = panel;
	}

	final ChatChannelPanel panel;
	
	@Override
	public final void onClick(ClickableView view) {
		SoundManager.playSound(R.raw.audio_11);
		int index = view.zOrder;
		// Out-of-range indexes, such as after the lists were cleared, are ignored.
		if (index >= 0 && index < ChatChannelPanel.messageLists[panel.channel].size()) {
			ChatMessage m = (ChatMessage) ChatChannelPanel.messageLists[panel.channel].get(index);
			if (m != null) {
				if (m != null && m.senderId > 0 && m.senderId != GameState.instance.player.tileId
						&& !GameState.isBlocked(m.senderId)) {
					CompareTooltip entry = new CompareTooltip(view, true, true);
					if (GameState.instance.player.isStunned())
						entry.showStringChoices(ChatChannelPanel.whisperMenuItems,
								new DialogConfirmListener(panel, entry, m));
					else {
						Vector items = new Vector();
						items.add(MainActivity.instance.getString(R.string.detail2));
						items.add(MainActivity.instance.getString(R.string.whisper));
						items.add(MainActivity.instance.getString(R.string.send_mail));
						items.add(MainActivity.instance.getString(R.string.add_friend));
						items.add(MainActivity.instance.getString(R.string.add_black));
						int senderId = m.senderId;
						// Team entries need a sender not of the same owner as the player, and a
						// player who is a leader or not a monster; the application entry
						// additionally needs a player who is not a monster.
						if (!GameState.instance.player.sameOwner(GameState.findUnit(senderId))
								&& (GameState.instance.player.isLeader() || !GameState.instance.player.isMonster())) {
							items.add(MainActivity.instance.getString(R.string.team_invitation));
							if (!GameState.instance.player.isMonster()) {
								items.add(MainActivity.instance.getString(R.string.team_application));
							}
						}
						// The guild invite needs a message kind other than 3, isAssigned and a
						// state of at least 20.
						if (m.kind != 3 && GameState.instance.player.isAssigned()
								&& GameState.instance.player.state >= 20) {
							items.add(MainActivity.instance.getString(R.string.invite_guild));
						}
						
						String[] itemArr = new String[items.size()];
						items.toArray(itemArr);
						entry.showStringChoices(itemArr,
								new ChatMenuListener(panel, entry, m));
					}
					(entry).show();
				}
			}
		}
	}
}
