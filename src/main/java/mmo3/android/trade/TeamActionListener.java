/*
 * Carries out the action of a nearby player row's button, chosen by the zOrder PlayerRow gave it.
 * 0 invites the row's unit to the team, 1 applies to its team, and 2 sends its tileId as a ready
 * packet. Any other value is ignored.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class TeamActionListener implements ClickListener {
    final PlayerRow row;
    TeamActionListener(PlayerRow rowA) {
        row = rowA;
    }
    @Override
    public final void onClick(ClickableView item) {
        ClickableView button = item;
        switch (button.zOrder) {
            case 0:
                GameState.inviteToTeam(row.player.tileId, row.player.name);
                return;
            case 1:
                GameState.applyToTeam(row.player.tileId, row.player.name);
                return;
            case 2:
                Packet pkt = Packet.encodeInt(row.player.tileId);
                pkt.ready = true;
                GameView.send(true, pkt);
                return;
            default:
                return;
        }
    }
}
