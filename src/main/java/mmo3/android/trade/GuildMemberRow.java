/*
 * A clickable row for one guild member, laid out in the same five columns as GuildMemberPage's
 * header: name, level, group, honor and online status. The constructor fills name, level, honor
 * and status from the Unit. The page then calls setHonor and setGroup with values read later in
 * the same reply, and these update both the Unit and the labels.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.archive.Layout;
import game.main.MainActivity;

public final class GuildMemberRow extends ClickableView {
    private Unit member;
    private TextLabel nameText;
    private TextLabel levelText;
    private TextLabel honorText;
    private TextLabel statusText;
    private TextLabel groupText;

    public GuildMemberRow(int id, int rowWidth, int rowHeight, Unit unit, boolean showRank) {
        super(id, 0, 0, rowWidth, rowHeight);
        int columnWidth = this.width / 4;
        this.nameText = new TextLabel(0, 0, columnWidth, this.height);
        this.nameText.setAlignment(33);
        // Four margins of inset on the name; when rank display is on, the padding set below
        // replaces it.
        this.nameText.setPadding(Layout.margin << 2, 0, 0, 0);
        addChild(this.nameText);
        this.levelText = new TextLabel(this.nameText.width, 0, columnWidth / 2, this.height);
        this.levelText.setAlignment(36);
        addChild(this.levelText);
        this.groupText = new TextLabel(this.levelText.x + this.levelText.width, 0, columnWidth / 2, this.height);
        this.groupText.setAlignment(36);
        addChild(this.groupText);
        this.honorText = new TextLabel(this.groupText.x + this.groupText.width, 0, columnWidth, this.height);
        this.honorText.setAlignment(36);
        addChild(this.honorText);
        this.statusText = new TextLabel(this.honorText.x + this.honorText.width, 0, columnWidth, this.height);
        this.statusText.setAlignment(36);
        this.statusText.setPadding(0, 0, Layout.margin << 2, 0);
        addChild(this.statusText);
        this.member = unit;
        if (this.member != null) {
            // With rank display on, the name inset drops to one margin beside a rank icon, or to
            // margin plus sizes[0] for ranks without an icon.
            if (showRank) {
                int leftPadding = Layout.margin;
                // 20, 90 and 100 are the ranks that have their own icon
                switch (this.member.state) {
                    case 20:
                        this.nameText.setLeftIcon(R.drawable.icon_guild_admin);
                        break;
                    case 90:
                        this.nameText.setLeftIcon(R.drawable.icon_guild_manager);
                        break;
                    case 100:
                        this.nameText.setLeftIcon(R.drawable.icon_guild_president);
                        break;
                    default:
                        leftPadding = Layout.margin + GameState.sizes[0];
                        break;
                }
                this.nameText.setPadding(leftPadding, 0, 0, 0);
            }
            this.nameText.setPlainText(this.member.name);
            this.levelText.setPlainText("" + ((int) this.member.level));
            this.honorText.setPlainText("" + this.member.getHonor());
            // Only onlineState 1 reads as online; any other value shows offline.
            this.statusText.setPlainText(this.member.onlineState == 1 ? MainActivity.instance.getString(R.string.online) : MainActivity.instance.getString(R.string.offline));
        }
    }

    public final Unit getMember() {
        return this.member;
    }

    /**
     * Does nothing for a row built without a member, so the honor label keeps its empty
     * constructor state.
     */
    public final void setHonor(int i) {
        if (this.member != null) {
            this.member.setHonor(i);
            this.honorText.setPlainText("" + i);
        }
    }

    /**
     * Indexes 0 to 3 pick group N, A, B or C; any other value throws
     * ArrayIndexOutOfBoundsException after the channel has already been stored.
     */
    public final void setGroup(int i) {
        if (this.member != null) {
            this.member.setChannel(i);
            this.groupText.setPlainText(MainActivity.instance.getString(new int[]{R.string.guild_group_N, R.string.guild_group_A, R.string.guild_group_B, R.string.guild_group_C}[i]));
        }
    }
}
