/*
 * Dialog action that closes its dialog and, only for the button whose zOrder is 8000, sends the
 * stored short id as a packet with the flag true.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class PetRecallReply extends DialogButtonAction {
    
    final ChatInfo owner;
    final short id;

    PetRecallReply(ChatInfo owner2, short id2) {
        owner = owner2;
        id = id2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte key) {
        dialog.dispose();
        if (v.zOrder == 8000) {
            GameView.send(true, Packet.encodeShort(id));
        }
    }
}
