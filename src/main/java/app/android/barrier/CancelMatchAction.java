/*
 * Handles the cancel button of the arena wait dialog. It closes the dialog and sends an unflagged
 * packet built from code 2, the counterpart of the code 1 packet sent when matching starts.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class CancelMatchAction extends DialogButtonAction {
    final MenuActionHandler owner;

    CancelMatchAction(MenuActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        dialog.dispose();
        GameView.send(false, Packet.packPlayerId((byte) 2));
    }
}
