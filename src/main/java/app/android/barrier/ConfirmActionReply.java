/*
 * Dialog button action that closes its dialog and then sends a player-id packet built with code 2,
 * whatever button or key was pressed.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ConfirmActionReply extends DialogButtonAction {
    
    final ChatInfo owner;

    ConfirmActionReply(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte key) {
        // Disposal comes first, so the dialog is already gone even if the send that follows
        // throws.
        dialog.dispose();
        GameView.send(false, Packet.packPlayerId((byte) 2));
    }
}
