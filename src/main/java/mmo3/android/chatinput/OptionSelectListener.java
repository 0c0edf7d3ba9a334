/*
 * Records a channel pick from the chat bar's menu and posts a HintUpdater to the UI thread to
 * refresh the bar.
 */
package mmo3.android.chatinput;

import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.MainActivity;

final class OptionSelectListener implements OnSelectListener {
    OptionSelectListener(ChatInputBar panel, String[] channels) {
        super();
        this.owner = panel;
        // Kept by reference; HintUpdater compares it by identity to choose between the ordinary
        // and guild channel tables.
        this.channels = channels;
    }

    @Override
    public final void onItemSelected(ClickableView widget, int index) {
        this.owner.menuPopup.dispose();
        ChatInputBar.clearMenuState(this.owner);
        // A shared static that HintUpdater reads later on the UI thread, so the index is not
        // passed along.
        ChatChannelPanel.selectedChannel = index;
        MainActivity.instance.runOnUiThread(new HintUpdater(this));
    }

    final ChatInputBar owner;
    final String[] channels;
}
