/*
 * Dialog action that closes its dialog and, for the zOrder-8000 button, sends a code-1 packet with
 * id -1 and the owner's tileId narrowed to a byte.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class PetSendReply extends DialogButtonAction {
    
    final PetRecoverAction owner;

    PetSendReply(PetRecoverAction owner2) {
        owner = owner2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte id) {
        dialog.dispose();
        if (v.zOrder == 8000) {
            GameView.send(false, Packet.ofShortAndByte((byte) 1, (short) -1, (byte) owner.owner.tileId));
        }
    }
}
