/*
 * On any button of its popup, closes the dialog and sends a packet built from -1 and the stored id
 * through GameView.send with true.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ConfirmIdCallback extends DialogButtonAction {
    final Packet parent;
    final short id;

    ConfirmIdCallback(Packet packet, short s) {
        this.parent = packet;
        this.id = s;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView list, byte action) {
        dialog.dispose();
        Packet packet = Packet.createIntShortWithCount(-1, this.id);
        GameView.send(true, packet);
    }
}
