/*
 * Sends the crusade request once the confirmation dialog's confirming button is pressed. The
 * dialog is closed on every button.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ConfirmCrusadeListener extends DialogButtonAction {
    
    final GuildPanel owner;
    
    ConfirmCrusadeListener(GuildPanel guildPanel) {
        owner = guildPanel;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView tag, byte flag) {
        
        dialog.dispose();
        // Only the button tagged 8000 sends the request and pops the touch stack back to 20000;
        // any other button just closes the dialog.
        if (tag.zOrder == 8000) {
            final Packet crusadeRq = Packet.buildCrusadeRequest();
            GameView.send(false, crusadeRq);
            TouchDispatcher.popTo(20000);
        }
    }
    
}
