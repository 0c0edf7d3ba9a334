/*
 * Handles a pick from the context menu shown for another unit. The menu window is closed, then the
 * chosen label is compared with string resources and the matching action runs. Some actions send
 * packets through GameView, the detail3 entry also pairs the packet with an ApplyCallback, and the
 * rest call GameState, GameView, ChatInfo or ChatChannelPanel helpers directly. A label that
 * matches none of the checks does nothing.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MenuActionListener implements OnSelectListener {
    final NearbyPlayersPanel menu;
    final CompareTooltip window;
    final Unit player;
    MenuActionListener(NearbyPlayersPanel menuA, CompareTooltip windowA, Unit playerA) {
        menu = menuA;
        window = windowA;
        player = playerA;
    }
    @Override
    public final void onItemSelected(ClickableView item, int index) {
        // The window is closed before any check, so even an ignored pick dismisses the menu.
        window.dispose();
        String label = item.getText();
        // A negative index, or a null, empty or whitespace-only label, means nothing was chosen.
        if (index < 0 || label == null || label.trim().length() <= 0) { return; }
        // The check_booth entry is honoured only when the target is marked; for an unmarked target
        // that label matches none of the later comparisons.
        if (player.isMarked()) {
            if (MainActivity.instance.getString(R.string.check_booth).equals(label)) {
                Packet pkt = Packet.encodeInt(player.tileId);
                pkt.ready = true;
                GameView.send(true, pkt);
                return;
            }
        }
        if (MainActivity.instance.getString(R.string.detail3).equals(label)) {
            Packet pkt = Packet.buildAssetRequest(player.tileId);
            // ApplyCallback is handed to GameState together with this packet before it is sent,
            // and it shows the player info carried in the result.
            GameState.sendPacket(pkt, new ApplyCallback(this));
            GameView.send(true, pkt);
            return;
        }
        if (MainActivity.instance.getString(R.string.detail2).equals(label)) {
            // While GameView reports a lock the detail view is not opened, but the pick is still
            // consumed.
            if (!GameView.isLocked()) {
                ChatInfo.instance.showDetail(player.tileId);
            }
            return;
        }
        if (MainActivity.instance.getString(R.string.add_friend).equals(label)) {
            GameView.instance.addFriendFromUnit(player);
            return;
        }
        if (MainActivity.instance.getString(R.string.add_black).equals(label)) {
            GameView.instance.addBlacklistFromUnit(player);
            return;
        }
        if (MainActivity.instance.getString(R.string.team_invitation).equals(label)) {
            GameState.inviteToTeam(player.tileId, player.name);
            return;
        }
        if (MainActivity.instance.getString(R.string.team_application).equals(label)) {
            GameState.applyToTeam(player.tileId, player.name);
            return;
        }
        if (MainActivity.instance.getString(R.string.invite_guild).equals(label)) {
            Packet pkt = Packet.buildAssetRequest(player.tileId);
            GameView.send(false, pkt);
            // The tip joins two tip resources around the player's name, which is wrapped in the
            // colour resource strings.
            GameView.instance.showTip((MainActivity.instance.getString(R.string.tip_invite_guild_1) + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + player.name + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.tip_invite_guild_2)));
        } else {
            if (MainActivity.instance.getString(R.string.pk).equals(label)) {
                // Because && binds tighter than ||, the tip is shown and nothing is sent either
                // when the local player is dead with a guildRank other than 100, or when
                // onlineState is 100.
                if (GameState.instance.player.isDead() && GameState.instance.player.guildRank != 100 || GameState.instance.player.onlineState == 100) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_apply_pk_when_die));
                    return;
                }
                PlayerCharacter.tryPkAttack(player);
                return;
            }
            if (MainActivity.instance.getString(R.string.duel).equals(label)) {
                // Same gate as the pk entry, with the duel tip.
                if (GameState.instance.player.isDead() && GameState.instance.player.guildRank != 100 || GameState.instance.player.onlineState == 100) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_apply_duel_when_die));
                    return;
                }
                PlayerCharacter.tryDuel(player);
                return;
            }
            if (MainActivity.instance.getString(R.string.whisper).equals(label)) {
                ChatChannelPanel.promptTalkToEntry(player);
            }
        }
    }
}
