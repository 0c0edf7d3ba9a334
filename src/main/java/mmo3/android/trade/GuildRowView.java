/*
 * A single row of the guild list, made of three text columns showing a Building's name, kind as an
 * int, and cost. It keeps the Building so a selection handler can read it back.
 */
package mmo3.android.trade;

import mmo3.android.archive.Layout;
import game.android.battle.Building;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class GuildRowView extends ClickableView {
    
    final GuildListScreen owner;
    
    private TextLabel nameLabel ;
    private TextLabel levelLabel;
    private TextLabel countLabel;
    
    Building data;
    
    public GuildRowView(GuildListScreen guildListScreen, int id, int width, int height, Building building) {
        
        super(id, 0, 0, width, height);
        // Columns take 7/16, 1/8 and 7/16 of the row width, since * binds tighter than >>. For a
        // width of 320 that gives 140, 40 and 140, which fill the row.
        nameLabel = new TextLabel(0, 0, this.width * 7 >> 4, this.height);
         owner = guildListScreen;
        nameLabel.setAlignment(33);
        // The name is inset from the left edge by four gaps, and the count by the same amount from
        // the right edge.
        nameLabel.setPadding(Layout.gap << 2, 0, 0, 0);
        addChild(nameLabel);
        
        levelLabel = new TextLabel(nameLabel.width, 0, this.width >> 3, this.height);
        addChild(levelLabel);
        countLabel =new TextLabel(levelLabel.x + levelLabel.width, 0, this.width * 7 >> 4, this.height);
        
        countLabel.setAlignment(34);
        countLabel.setPadding(0, 0, Layout.gap << 2, 0);
        addChild(countLabel);
        
        data = building;
        // A null building still builds the row, but its three labels stay empty.
        if (data != null) {
            nameLabel.setPlainText(data.name);
            levelLabel.setPlainText("" + (int) data.kind);
            countLabel.setPlainText("" + data.cost);
        }
    }
}
