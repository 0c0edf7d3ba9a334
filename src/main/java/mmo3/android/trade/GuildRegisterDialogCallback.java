/*
 * Acts on the war-cost confirm dialog's OK button by sending a GuildWarCostPacket of kind 2, the
 * step after the kind-1 cost query. Its reply goes to GuildRegisterResultListener. The dialog kept
 * in dialog3 stays open here; that listener disposes it after the reply.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.GuildWarCostPacket;

final class GuildRegisterDialogCallback extends DialogButtonAction {
    final GuildInfoResultListener owner;
    final PopupDialog dialog3;

    GuildRegisterDialogCallback(GuildInfoResultListener guildInfoResultListener, PopupDialog popupDialog) {
        this.owner = guildInfoResultListener;
        this.dialog3 = popupDialog;
    }

    @Override
    public final void onAction(PopupDialog popupDialog, ClickableView widget, byte b) {
        GuildWarCostPacket packet = new GuildWarCostPacket((byte) 2);
        GameState.sendPacket(packet, new GuildRegisterResultListener(this));
        GameView.send(true, packet);
    }
}
