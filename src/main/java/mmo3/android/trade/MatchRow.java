/*
 * One row of the guild battle list, showing an entry's two sides with their percentages and a
 * centred "VS" between them. The left half is built from the entry's name and width fields, and
 * the right half from its path and height fields.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import mmo3.packet.ResourceEntry;

final class MatchRow extends ClickableView {
    
    final GuildBattlePanel owner;
    private TextLabel leftText;
    private TextLabel rightText;
    
    private ResourceEntry match;
    
    public MatchRow(GuildBattlePanel panel, int id, int width, int height, ResourceEntry entry) {
        
        super(id, 0, 0, width, height);
        owner = panel;
        match = entry;
        
        // The row is split into two equal halves, one for each side.
        int dataWidth = this.width / 2;
        leftText = new TextLabel(0, 0, dataWidth, this.height);
        // The left side reads as name, then width wrapped in the bracket and percent strings.
        leftText.setTextStyled(match.name
            + MainActivity.instance.getString(R.string.left_brackets) + match.width
            + MainActivity.instance.getString(R.string.percent)
            + MainActivity.instance.getString(R.string.right_brackets), -1,
            -13753339, Layout.fontSize);
        leftText.setAlignment(36);
        addChild(leftText);
        
        // The VS label is half a side wide and starts a quarter side before the midline, so it is
        // centred on it. For a width of 400, dataWidth is 200 and the label covers 150 to 250.
        TextLabel betweenText = new TextLabel(dataWidth - dataWidth / 4, 0, dataWidth / 2, this.height);
        betweenText.setTextStyled("VS", -1, -13753339, Layout.fontSize);
        betweenText.setAlignment(36);
        addChild(betweenText);
        
        rightText = new TextLabel(dataWidth, 0, dataWidth, this.height);
        // The right side is built the same way from path and height.
        rightText.setTextStyled(match.path
            + MainActivity.instance.getString(R.string.left_brackets) + match.height
            + MainActivity.instance.getString(R.string.percent)
            + MainActivity.instance.getString(R.string.right_brackets), -1,
            -13753339, Layout.fontSize);
        rightText.setAlignment(36);
        addChild(rightText);
        
    }
    
}
