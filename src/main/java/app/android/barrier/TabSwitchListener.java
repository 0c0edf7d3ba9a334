package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.TabSelectListener;

// tab selection switches channel
final class TabSwitchListener implements TabSelectListener {
	final ChatPanel panel;

	TabSwitchListener(ChatPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTabSelected(int idx) {
		// selectedChannel is an index into the list that matches the player's chat mode; it
		// stays 0 when the type is not in that list.
		byte c = ChatPanel.channelCode(idx);
		ChatChannelPanel.selectedChannel = 0;
		// As ChatInputBar reads it: with a player whose chat mode is not the normal one, guildChannelTypes.
		if (GameState.instance != null && GameState.instance.player != null && !GameState.instance.player.isNormalChat()) {
			for (int i = 0; i < ChatChannelPanel.guildChannelTypes.length; ++i) {
				if (c == ChatChannelPanel.guildChannelTypes[i]) {
					ChatChannelPanel.selectedChannel = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < ChatChannelPanel.channelTypes.length; ++i) {
				if (c == ChatChannelPanel.channelTypes[i]) {
					ChatChannelPanel.selectedChannel = i;
					break;
				}
			}
		}
		// Every tab change lays out a new channel panel in place of the last one.
		Widget w = new ChatChannelPanel(c);
		panel.setLayout((ChatChannelPanel) w);
	}
}
