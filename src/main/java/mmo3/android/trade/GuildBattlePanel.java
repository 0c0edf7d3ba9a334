/*
 * A scrolling list of guild battle matches under two half-width column headings and a divider bar.
 * The constructor sets up the fixed layout, and setMembers rebuilds the rows from a ResourceTable,
 * one MatchRow for each counted entry.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import mmo3.packet.ResourceTable;

public final class GuildBattlePanel extends ContainerWidget {
    
    // 显示战斗状态
    private KineticPanel memberScroll;
    private MenuList memberList;
    
    public GuildBattlePanel(int x, int y, int width, int height) {
        super(-1, x, y, width, height);
        
        // The header is split into two equal columns, one over each side of a match row.
        int panelWidth = width / 2;
        int lineHeight = Layout.lineHeight;
        
        // The header is three text lines tall and starts at the layout's top margin.
        TextLabel title = new TextLabel(0, Layout.topMargin, panelWidth, lineHeight * 3);
        title.setTextStyled(MainActivity.instance.getString(R.string.guild_name),
            -1, -13753339, Layout.fontSize);
        addChild(title);
        
        TextLabel title1 = new TextLabel(panelWidth, title.y, panelWidth, title.height);
        title1.setTextStyled(MainActivity.instance.getString(R.string.guild_name),
            -1, -13753339, Layout.fontSize);
        addChild(title1);
        
        // The divider sits right under the header, and the scroll area starts at its bottom edge.
        ImageWidget bar = new ImageWidget(0, title.y + title.height);
        bar.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
        addChild(bar);
        
        int listHeight;
        
        // The list and its scroll panel both take whatever height is left below the divider.
        memberList = new MenuList(width, height - (bar.y + bar.height));
        listHeight = height - (bar.height + bar.y);
        memberScroll = new KineticPanel(0, bar.y + bar.height, width, listHeight, (byte) 0);
        memberScroll.setContent(memberList);
        addChild(memberScroll);
        
    }
    
    public final void setMembers(ResourceTable member) {
        
        // Old rows are dropped and the scroll position reset before refilling, so a new table
        // never adds to the old one.
        memberList.clear();
        memberScroll.reset();
        // Only the first member.count entries are used, each row gets its index as its id, and row
        // height comes from GameState.sizes[1].
        for (int i = 0; i < member.count; ++i) {
            
            MatchRow row = new MatchRow(this, i, width, GameState.sizes[1], member.entries[i]);
            memberList.addFixedItem(row);
        }
    }
}
