/*
 * Handles taps on the chat panel's input bar: it plays a click sound for any tap but acts only on
 * a view whose zOrder is 1. On channel 5, if a whisper target is remembered, it reopens the
 * talk-to prompt for that target. Otherwise it opens prompt type 2 filled with ChatInfo.getInfo().
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.ChatInfo;
import game.main.GameView;

final class ChatInputListener implements ClickListener {

	ChatInputListener(ChatChannelPanel panel) {
		this.panel = panel;
	}

	final ChatChannelPanel panel;
	
	@Override
	public final void onClick(ClickableView view) {
		SoundManager.playSound(R.raw.audio_11);
		if (view.zOrder == 1) {
			if (panel.channel == 5)
			{
				if (ChatChannelPanel.talkTargetId != -1 && ChatChannelPanel.talkTargetName != null) {
					ChatChannelPanel.notifyTalkTo(ChatChannelPanel.talkTargetId,
							ChatChannelPanel.talkTargetName);
				}
				else {
					GameView.instance.showPrompt(
							(byte) 2, "", ChatInfo.getInfo(), null, null);
				}
			}
			else {
				GameView.instance.showPrompt((byte) 2, "",
						ChatInfo.getInfo(), null, null);
			}
		}
	}
}
