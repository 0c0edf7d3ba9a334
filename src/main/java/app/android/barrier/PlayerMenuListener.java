/*
 * Acts on a choice from a player's context menu. The chosen view's trimmed text is compared in
 * turn with localized labels, and the first match picks the action: follow control, team and guild
 * changes, friend or blacklist entries, whisper, or player info. Text that matches no label does
 * nothing, and most actions target the stored unit through its tileId.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class PlayerMenuListener implements OnSelectListener {
    
    final ChatInfo owner;
    final CompareTooltip tooltip;
    final Unit unit;

    PlayerMenuListener(ChatInfo owner2, CompareTooltip tooltip2, Unit unit2) {
        owner = owner2;
        tooltip = tooltip2;
        unit = unit2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        tooltip.dispose();
        PlayerCharacter player = GameState.instance.player;
        String text = v.getText();
        // Matching goes by label, not by index, so the menu's order does not matter; only text
        // that equals one of these resource strings after trim() triggers an action.
        if (MainActivity.instance.getString(R.string.stop_follow).equals(text.trim())) {
            player.stopFollow();
        } else if (MainActivity.instance.getString(R.string.begin_follow).equals(text.trim())) {
            player.followTeamLeader();
        } else if (MainActivity.instance.getString(R.string.leave_team).equals(text.trim())) {
            player.leaveTeam();
        } else if (MainActivity.instance.getString(R.string.kick_team).equals(text.trim())) {
            GameState.kick(unit.tileId);
        } else if (MainActivity.instance.getString(R.string.invite_guild).equals(text.trim())) {
            GameView.send(false, Packet.buildAssetRequest(unit.tileId));
            // The tip joins the first invite text, color markup strings around the unit's name,
            // and the second invite text.
            GameView.instance.showTip(new StringBuffer().append(MainActivity.instance.getString(R.string.tip_invite_guild_1)).append(MainActivity.instance.getString(R.string.color_sharp)).append(MainActivity.instance.getString(R.string.color_decrease)).append(unit.name).append(MainActivity.instance.getString(R.string.color_sharp)).append(MainActivity.instance.getString(R.string.tip_invite_guild_2)).toString());
        } else if (MainActivity.instance.getString(R.string.appoint_teamleader).equals(text.trim())) {
            ChatInfo.appointLeader(unit.tileId);
        } else if (MainActivity.instance.getString(R.string.add_friend).equals(text.trim())) {
            GameView.instance.addFriendFromUnit(unit);
        } else if (MainActivity.instance.getString(R.string.add_black).equals(text.trim())) {
            GameView.instance.addBlacklistFromUnit(unit);
        } else if (MainActivity.instance.getString(R.string.check_player_info).equals(text.trim())) {
            owner.showDetail(unit.tileId);
        } else if (MainActivity.instance.getString(R.string.whisper).equals(text.trim())) {
            ChatChannelPanel.promptTalkToEntry(unit);
        } else if (MainActivity.instance.getString(R.string.detail3).equals(text.trim())) {
            // The packet is registered with a PlayerDetailCallback before it is sent, so the reply
            // reaches showPlayerInfo; the guild invite above uses the same builder but is sent
            // with the flag false and with no callback.
            Packet packet = Packet.buildAssetRequest(unit.tileId);
            GameState.sendPacket(packet, new PlayerDetailCallback(this));
            GameView.send(true, packet);
        }
    }
}
