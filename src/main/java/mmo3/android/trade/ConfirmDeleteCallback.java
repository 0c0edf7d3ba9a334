/*
 * Finishes deleting a mail whose attachments count as valuable. It reads the text typed into the
 * dialog and sends the mail's id only when that text matches the localized delete word; otherwise
 * it shows a tip and keeps the mail.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ConfirmDeleteCallback extends DialogButtonAction {
    final MailScreen panel;
    final Mail mail;

    ConfirmDeleteCallback(MailScreen mailScreen, Mail mail) {
        this.panel = mailScreen;
        this.mail = mail;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte buttonId) {
        d.dispose();
        if (v.zOrder == 8000) {
            String text = (String) d.getSelection();
            // A null entry or any mismatch stops here with nothing sent. Only the typed text is
            // lowercased, so the localized word has to be lowercase itself for any input to match.
            if (text == null || !text.toLowerCase().equals(MainActivity.instance.getString(R.string.delete_en))) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_mail_not_delete));
                return;
            }
            // Same two-step send as the other delete callbacks: the id packet is passed to
            // GameState.sendPacket with the screen, then to GameView.send with true.
            Packet packet = Packet.wrapInt(this.mail.id);
            GameState.sendPacket(packet, this.panel);
            GameView.send(true, packet);
        }
    }
}
