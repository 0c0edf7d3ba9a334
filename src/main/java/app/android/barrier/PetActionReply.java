/*
 * Confirmation action for a pet: it closes the dialog and, only when the pressed view has zOrder
 * 8000, sends a code-0 packet carrying the stored id and type.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class PetActionReply extends DialogButtonAction {
    
    final ChatInfo owner;
    final short id;
    final byte type;

    PetActionReply(ChatInfo owner2, short id2, byte type2) {
        owner = owner2;
        id = id2;
        type = type2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte key) {
        dialog.dispose();
        // A view with any other zOrder only closes the dialog.
        if (v.zOrder == 8000) {
            GameView.send(false, Packet.ofShortAndByte((byte) 0, id, type));
        }
    }
}
