package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ScrollContainer;
import mmo3.android.ui.list.TabSelectListener;
import game.main.MainActivity;

public final class ChatPanel extends TabPanel {
    
    private static final String[] channelNames;
    
    static {
        // Read while this class loads, so MainActivity.instance must already be set before
        // ChatPanel is first used. Array positions are the tab indices that channelCode maps.
        String[] channelNames2 = new String[8];
        channelNames2[0] = MainActivity.instance.getString(R.string.general);
        channelNames2[1] = MainActivity.instance.getString(R.string.local);
        channelNames2[2] = MainActivity.instance.getString(R.string.global);
        channelNames2[3] = MainActivity.instance.getString(R.string.guild);
        channelNames2[4] = MainActivity.instance.getString(R.string.school);
        channelNames2[5] = MainActivity.instance.getString(R.string.system);
        channelNames2[6] = MainActivity.instance.getString(R.string.team);
        channelNames2[7] = MainActivity.instance.getString(R.string.whisper_title);
        channelNames = channelNames2;
    }
    
    private TabSelectListener tabs2 = new TabSwitchListener(this);
    
    public ChatPanel() {
        this(0);
    }

    public ChatPanel(int defaultTab) {
        super(12015, MainActivity.instance.getString(R.string.chat));
        // defaultTab is stored without a range check. Only 0..7 have a tab and a channel code.
        selectedTab = defaultTab;
        setTabs(channelNames, tabs2);
        // The eight tabs overflow the title bar into its scroller: the scroller is made a whole
        // number of tabs wide, the room left over kept beside the title, so the strip scrolled to
        // either end shows no tab cut at its left edge (opened on Whisper, Global lay half under
        // the Chat title) or at its right edge.
        ScrollContainer strip = getScroller();
        if (strip != null) {
            int rest = strip.width % getTab(0).width;
            strip.x += rest;
            strip.setWidth(strip.width - rest);
        }
    }

    // Maps a channel tab index to its channel code, or -1 for an unknown index.
    static byte channelCode(int i) {
        int i1;
        // The mapping is not the identity. For example, tab 2 (global) gives code 6 and tab 6
        // (team) gives code 2.
        switch (i) {
            case 0:
                i1 = 0;
                break;
            case 1:
                i1 = 1;
                break;
            case 2:
                i1 = 6;
                break;
            case 3:
                i1 = 3;
                break;
            case 4:
                i1 = 4;
                break;
            case 5:
                i1 = 7;
                break;
            case 6:
                i1 = 2;
                break;
            case 7:
                i1 = 5;
                break;
            default:
                i1 = -1;
                break;
        }
        return (byte) i1;
    }
    
    @Override
    public void onUpdate() {
        super.onUpdate();
        // This runs after the superclass update, so every update leaves the shared channel
        // selection at 0.
        ChatChannelPanel.selectedChannel = 0;
    }
}
