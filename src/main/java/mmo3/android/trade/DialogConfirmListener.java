/*
 * Closes a confirmation dialog about a chat message; only choosing option 0 then opens a whisper
 * to that message's sender.
 */
package mmo3.android.trade;

import game.android.battle.ChatMessage;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class DialogConfirmListener implements OnSelectListener {
	final CompareTooltip dialog;
	final ChatMessage target;
	final ChatChannelPanel panel;

	DialogConfirmListener(final ChatChannelPanel panel,
			final CompareTooltip tooltip, final ChatMessage channel) {
		this.panel = panel;
		dialog = tooltip;
		target = channel;
	}

	@Override
	public final void onItemSelected(final ClickableView view,
			final int i) {
		dialog.dispose();
		if (i == 0) {
			ChatChannelPanel.notifyTalkTo(target.senderId,
					target.senderName);
		}
	}
}
