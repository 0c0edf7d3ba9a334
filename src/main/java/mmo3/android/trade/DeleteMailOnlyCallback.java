/*
 * Sends the delete request for one mail once the user confirms a plain dialog. After closing it, a
 * press on the view with zOrder 8000 wraps the mail's id in a packet, passes it to
 * GameState.sendPacket with the screen, then sends it through GameView.send with true; other
 * buttons only close the dialog.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class DeleteMailOnlyCallback extends DialogButtonAction {
    final MailScreen panel;
    final Mail mail;

    DeleteMailOnlyCallback(MailScreen mailScreen, Mail mail) {
        this.panel = mailScreen;
        this.mail = mail;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        if (v.zOrder == 8000) {
            Packet packet = Packet.wrapInt(this.mail.id);
            GameState.sendPacket(packet, this.panel);
            GameView.send(true, packet);
        }
    }
}
