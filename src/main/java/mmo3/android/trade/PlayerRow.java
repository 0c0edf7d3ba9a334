/*
 * Builds one row of the nearby players list for a unit. The row holds a team-role icon in its
 * first sixth, a name line with tile position and level plus an optional guild tag, and an action
 * button in its last sixth. The button's zOrder records its action, and TeamActionListener reads
 * that zOrder to invite, apply or send the booth request. With a null unit the row gets no
 * children.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.Unit;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

final class PlayerRow extends ClickableView {
    final NearbyPlayersPanel owner;
    private final int leaderSlot = 0;
    private final int inviteSlot = 1;
    private final int actionSlot = 2;
    private ImageWidget icon;
    private TextLabel nameLabel;
    Unit player;
    private ClickListener clickListener2 = new TeamActionListener(this);
    private ClickableView actionButton;

    public PlayerRow(NearbyPlayersPanel panelA, int Xa, int heightA, int levelA, Unit unitA) {
        super(Xa, 0, 0, heightA, levelA);
        owner = panelA;
        player = unitA;
        // A null unit leaves the row empty, and getPlayer then returns null.
        if (player != null) {
            icon = new ImageWidget(0, 0);
            if (player.isLeader() || player.isFollower()) {
                if (player.isLeader()) {
                    icon.setFrameResizing(R.drawable.icon_team_leader);
                } else {
                    icon.setFrameResizing(R.drawable.icon_team_follow);
                }
                // Centres the icon in the first sixth: with a row width of 600 and an icon 40
                // wide, x = (100 - 40) >> 1 = 30.
                icon.x = (width / 6 - icon.width) >> 1;
                icon.y = (height - icon.height) >> 1;
            } else {
                icon.setVisible(false);
            }
            addChild(icon);
            nameLabel = new TextLabel(width / 6, 0);
            nameLabel.setAlignment(33);
            // The text is the name, then tile X and Y between the bracket and comma resources,
            // then the level resource and the level as an int.
            nameLabel.setPlainText((player.name + MainActivity.instance.getString(R.string.left_brackets) + player.getTileX() + MainActivity.instance.getString(R.string.comma) + player.getTileY() + MainActivity.instance.getString(R.string.right_brackets) + MainActivity.instance.getString(R.string.lveng) + ((int) player.level)));
            nameLabel.y = (height - nameLabel.height) >> 1;
            // A guild tag is added only for a positive campId. It sits right of the name after
            // Layout.spacing and is shifted up by half the height difference, so both labels share
            // a vertical centre.
            if (player.campId > 0) {
                RichText richText = new RichText();
                richText.appendIcon(NearbyPlayersPanel.guildIcon);
                richText.appendText(player.eventName);
                TextLabel guildLabel = new TextLabel(nameLabel.x, nameLabel.y);
                guildLabel.setRichText(richText);
                guildLabel.x += nameLabel.width + Layout.spacing;
                guildLabel.y -= (guildLabel.height - nameLabel.height) >> 1;
                addChild(guildLabel);
            }
            addChild(nameLabel);
            // The button starts at five sixths of the row width, and each visible branch adds the
            // same centring offset used for the icon.
            actionButton = new ClickableView((width * 5) / 6, 0);
            actionButton.setClickListener(clickListener2);
            // Invite (zOrder 0) needs the local player to lead, with a non-null followers list of
            // fewer than 4 entries, and a target that is not a monster. The null check must stay
            // before size().
            if (GameState.instance.player.isLeader() && GameState.instance.player.followers != null && GameState.instance.player.followers.size() < 4 && !player.isMonster()) {
                actionButton.setZOrder(0);
                actionButton.setFrameResizing(R.drawable.icon_info_invite);
                actionButton.x += (width / 6 - actionButton.width) >> 1;
                actionButton.y = (height - actionButton.height) >> 1;
            } else if (!player.isLeader() || GameState.instance.player.isMonster()) {
                if (player.isMarked()) {
                    actionButton.setZOrder(2);
                    actionButton.setFrameResizing(R.drawable.gameicon_24);
                    actionButton.x += (width / 6 - actionButton.width) >> 1;
                    actionButton.y = (height - actionButton.height) >> 1;
                } else {
                    actionButton.setVisible(false);
                }
            } else {
                // Here the target leads and the local player is not a monster, so the button
                // applies to join (zOrder 1).
                actionButton.setZOrder(1);
                actionButton.setFrameResizing(R.drawable.icon_info_request);
                actionButton.x += (width / 6 - actionButton.width) >> 1;
                actionButton.y = (height - actionButton.height) >> 1;
            }
            addChild(actionButton);
        }
    }

    public final Unit getPlayer() {
        return player;
    }
}
