/*
 * First confirmation step for deleting one mail. A mail without attachments is deleted at once by
 * sending its id. A mail with attachments is checked for value and a second dialog is shown.
 * Valuable mails need the typed delete word, handled by ConfirmDeleteCallback, while others only
 * need an OK, handled by DeleteMailOnlyCallback. Both second steps end by sending the same id
 * packet as the direct path.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class DeleteMailCallback extends DialogButtonAction {
    final MailScreen panel;
    final Mail mail;

    DeleteMailCallback(MailScreen mailScreen, Mail mail) {
        this.panel = mailScreen;
        this.mail = mail;
    }

    @Override
    public final void onAction(PopupDialog d, ClickableView v, byte btnId) {
        d.dispose();
        // Only the view with zOrder 8000 continues; other buttons just close the dialog.
        if (v.zOrder == 8000) {
            if (this.mail.hasAttachments()) {
                MailScreen mailScreen = this.panel;
                Mail discardMail = this.mail;
                // If this guard fails, no dialog opens and nothing is sent, because the return
                // below ends the action.
                if (discardMail != null && discardMail.hasAttachments()) {
                    // Valuable: any attachment that is not a low-color type-1 item, or any money attached
                    boolean isValuable = false;
                    if (discardMail.attachments != null) {
                        int i = 0;
                        while (i < discardMail.attachments.length) {
                            ItemStack attach = discardMail.attachments[i];
                            // An entry is skipped when it is empty (null, count 0 or less, or no
                            // item) or when its item is type 1 with a color under 3. For example,
                            // a type-1 item of color 2 is skipped, while color 3 or a type-2 item
                            // marks the mail valuable and stops the loop.
                            if (attach == null || attach.count <= 0 || attach.item == null || (attach.item.type == 1 && attach.item.color < 3)) {
                                i++;
                            } else {
                                isValuable = true;
                                break;
                            }
                        }
                    }
                    // Money is checked only when no attachment counted. Any of the three amounts
                    // above zero is enough, so a mail holding only cheap items plus 1 of money1
                    // still needs the typed confirmation.
                    if (!isValuable) {
                        isValuable = discardMail.money1 > 0 || discardMail.money2 > 0 || discardMail.money3 > 0;
                    }
                    PopupDialog confirmDialog;
                    DialogButtonAction confirmDelete;
                    // Valuable path: builds a rich-text prompt with the delete word in its own
                    // style and adds an input field. It returns at the end so the plain dialog
                    // below is never built as well.
                    if (isValuable) {
                        confirmDialog = new PopupDialog((byte) 0);
                        confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                        RichText detail = new RichText(Layout.defaultLayout);
                        detail.setColor(-13753339);
                        detail.appendText(MainActivity.instance.getString(R.string.tip_confirm_delete_mail_with_valuable_attach));
                        detail.appendText(MainActivity.instance.getString(R.string.new_line));
                        detail.appendText(MainActivity.instance.getString(R.string.less_than));
                        detail.appendText(MainActivity.instance.getString(R.string.tip_input_discard_mail1));
                        detail.appendStyledText(MainActivity.instance.getString(R.string.delete_en), -13867840);
                        detail.appendText(MainActivity.instance.getString(R.string.tip_input_discard_mail2));
                        detail.appendText(MainActivity.instance.getString(R.string.more_than));
                        confirmDialog.addTitledText(detail, null, MainActivity.instance.getString(R.string.tip_input_delete_mail), 6);
                        // ConfirmDeleteCallback later reads this dialog's selection as a String
                        // and compares it with the same delete word shown in the prompt.
                        confirmDelete = new ConfirmDeleteCallback(mailScreen, discardMail);
                        confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmDelete);
                        confirmDialog.show();
                        return;
                    }
                    // Attachments that are all cheap and no money: a plain OK dialog is enough,
                    // and its callback sends the delete without any typed check.
                    confirmDialog = new PopupDialog((byte) 0);
                    confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                    confirmDialog.addText(MainActivity.instance.getString(R.string.tip_confirm_delete_mail_with_attach), 4);
                    confirmDelete = new DeleteMailOnlyCallback(mailScreen, discardMail);
                    confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmDelete);
                    confirmDialog.show();
                }
                return;
            }
            // No attachments: the delete packet goes out right away, with no second dialog.
            Packet packet = Packet.wrapInt(this.mail.id);
            GameState.sendPacket(packet, this.panel);
            GameView.send(true, packet);
        }
    }
}
