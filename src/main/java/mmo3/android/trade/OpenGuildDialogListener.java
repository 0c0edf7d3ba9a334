/*
 * Sends a guild dialog request for the player's current tile once the popup's confirming button is
 * pressed. The owning panel is registered to take the reply.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class OpenGuildDialogListener extends DialogButtonAction {
    
    final GuildPanel owner;
    
    OpenGuildDialogListener(GuildPanel guildPanel) {
        owner = guildPanel;
    }
    
    @Override
    public final void onAction(final PopupDialog dialog, ClickableView tag, byte flag) {
        
        // The popup is closed on every button before the tag is checked.
        dialog.dispose();
        if (tag.zOrder == 8000) {
            // The request packs the player's tileId with a byte of -1, and the owner is registered
            // against it before sending.
            final Packet guildDialogRq = Packet.encodeIntByte(GameState.instance.player.tileId,
                (byte) -1);
            GameState.sendPacket(guildDialogRq, owner);
            GameView.send(false, guildDialogRq);
        }
    }
}
