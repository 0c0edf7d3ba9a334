/*
 * Handles a tap on a member row unless GameView is locked. For type 1, and for members other than
 * the player, it stores the member and sends a detail request for its tile id with the page passed
 * along, so the reply reaches GuildMemberPage.onResult. Outside type 1, tapping the player's own
 * row opens CharacterMenu at once, with no request.
 */
package mmo3.android.trade;

import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import app.android.barrier.CharacterMenu;
import game.main.GameView;
import game.main.Packet;

final class MemberClickListener implements OnSelectListener {
    final GuildMemberPage owner;

    MemberClickListener(GuildMemberPage guildMemberPage) {
        this.owner = guildMemberPage;
    }

    @Override
    public final void onItemSelected(ClickableView clickableView, int i) {
        if (!GameView.isLocked()) {
            GuildMemberRow guildMemberRow = (GuildMemberRow) this.owner.itemList.getItem(i);
            if (guildMemberRow != null) {
                Unit member = guildMemberRow.getMember();
                if (member != null) {
                    if (this.owner.memberType == 1) {
                        // Stored before sending, so a reply that falls through onResult's switch
                        // can still open the dialog for this member.
                        this.owner.pendingMember = member;
                        Packet request = Packet.buildAssetRequest(member.tileId);
                        request.ready = true;
                        GameState.sendPacket(request, this.owner);
                        GameView.send(true, request);
                    } else if (member.tileId == GameState.instance.player.tileId) {
                        new CharacterMenu().show();
                    } else {
                        this.owner.pendingMember = member;
                        Packet request = Packet.buildAssetRequest(member.tileId);
                        request.ready = true;
                        GameState.sendPacket(request, this.owner);
                        GameView.send(true, request);
                    }
                }
            }
        }
    }
}
