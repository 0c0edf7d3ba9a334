/*
 * Takes the text from a GuildPanel edit dialog. Only when the pressed widget has zOrder 8000 does
 * it send that text in a packet whose kind comes from the panel's guildData, with the panel as
 * reply listener. The dialog is disposed on every button.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class TextInputDialogCallback extends DialogButtonAction {
    final GuildPanel owner;

    TextInputDialogCallback(GuildPanel guildPanel) {
        this.owner = guildPanel;
    }

    @Override
    public final void onAction(PopupDialog popupDialog, ClickableView widget, byte b) {
        String str = (String) popupDialog.getSelection();
        // A null selection is sent as the empty string.
        if (str == null) {
            str = "";
        }
        if (widget.zOrder == 8000) {
            popupDialog.dispose();
            Packet ofText = Packet.ofText(this.owner.guildData.kind, str);
            GameState.sendPacket(ofText, this.owner);
            GameView.send(false, ofText);
            return;
        }
        popupDialog.dispose();
    }
}
