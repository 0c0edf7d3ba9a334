/*
 * Confirm handler of the guild panel. On the 8000 button, a crusade request packet is built and
 * sent, and the touch stack is then popped to 20000.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class DestroyBattleConfirmListener extends DialogButtonAction {
    
    final GuildPanel owner;
    final int cost, count;
    
    DestroyBattleConfirmListener(GuildPanel guildPanel, int cost, int count) {
        
        owner = guildPanel;
        this.cost = cost;
        this.count = count;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView tag, byte flag) {
        
        dialog.dispose();
        if (tag.zOrder == 8000) {
            // send is called with false and without a prior GameState.sendPacket, so no panel is
            // passed along with this request.
            final Packet crusadeRq = Packet.buildCrusadeRequest();
            GameView.send(false, crusadeRq);
            // popTo runs right after sending, without waiting for any reply.
            TouchDispatcher.popTo(20000);
        }
    }
}
