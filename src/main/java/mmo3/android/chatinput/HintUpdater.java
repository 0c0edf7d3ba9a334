/*
 * Refreshes the chat bar after a channel pick. The mode button label, ChatInfo's channel, the
 * input hint and GameState.chatType all come from the same index,
 * ChatChannelPanel.selectedChannel, which OptionSelectListener sets before posting this task to
 * the UI thread. Which set of tables is used depends on the array the listener was built with.
 */
package mmo3.android.chatinput;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import game.android.battle.GameState;
import app.android.barrier.ChatInfo;
import mmo3.android.trade.ChatChannelPanel;
import game.main.GameResources;
import game.main.MainActivity;

final class HintUpdater implements Runnable {
    HintUpdater(OptionSelectListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A reference comparison, not a content one: only the channelShortNames array itself
        // selects the ordinary tables, and any other array falls to the guild tables.
        if (this.listener.channels == ChatChannelPanel.channelShortNames) {
            this.listener.owner.modeButton.setLabel(ChatChannelPanel.channelShortNames[ChatChannelPanel.selectedChannel]);
            ChatInfo.instance.setChannel(ChatChannelPanel.channelShortNames[ChatChannelPanel.selectedChannel]);
            ImageEditText imageEditText = this.listener.owner.inputField;
            MainActivity mainActivity = MainActivity.instance;
            UcInitState ucInitState = GameResources.toaster;
            String lessThan = mainActivity.getString(R.string.less_than);
            String channelName = ChatChannelPanel.channelNames[ChatChannelPanel.selectedChannel];
            MainActivity mainActivity2 = MainActivity.instance;
            UcInitState ucInitState2 = GameResources.toaster;
            // The hint wraps the channel's full name in the less_than and more_than strings, while
            // the button shows the short name.
            imageEditText.setHint(lessThan + channelName + mainActivity2.getString(R.string.more_than));
            GameState.chatType = ChatChannelPanel.channelTypes[ChatChannelPanel.selectedChannel];
        } else {
            this.listener.owner.modeButton.setLabel(ChatChannelPanel.guildChannelShortNames[ChatChannelPanel.selectedChannel]);
            ChatInfo.instance.setChannel(ChatChannelPanel.guildChannelShortNames[ChatChannelPanel.selectedChannel]);
            ImageEditText imageEditText2 = this.listener.owner.inputField;
            MainActivity mainActivity3 = MainActivity.instance;
            UcInitState ucInitState3 = GameResources.toaster;
            String lessThan2 = mainActivity3.getString(R.string.less_than);
            String guildChannelName = ChatChannelPanel.guildChannelNames[ChatChannelPanel.selectedChannel];
            MainActivity mainActivity4 = MainActivity.instance;
            UcInitState ucInitState4 = GameResources.toaster;
            imageEditText2.setHint(lessThan2 + guildChannelName + mainActivity4.getString(R.string.more_than));
            // selectedChannel must be in range for whichever table set is chosen, or these lookups
            // throw.
            GameState.chatType = ChatChannelPanel.guildChannelTypes[ChatChannelPanel.selectedChannel];
        }
        // Redraws the bar so the new label shows.
        this.listener.owner.invalidate();
    }

    final OptionSelectListener listener;
}
