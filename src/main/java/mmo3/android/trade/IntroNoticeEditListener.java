/*
 * Sends an edited guild text. On the 8000 button, the dialog's selection is read as a string and
 * packed in one of two ways chosen by byName. The packet is then passed to GameState.sendPacket
 * with the guild panel and sent.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class IntroNoticeEditListener extends DialogButtonAction {
    final GuildPanel outer;
    final boolean byName;

    IntroNoticeEditListener(GuildPanel guildPanel, boolean z) {
        this.outer = guildPanel;
        this.byName = z;
    }

    @Override
    public final void onAction(PopupDialog popupDialog, ClickableView widget, byte b) {
        popupDialog.dispose();
        if (widget.zOrder == 8000) {
            // The selection is read after dispose, so this relies on the dialog keeping it once
            // disposed.
            String str = (String) popupDialog.getSelection();
            Packet ofText;
            // When byName is true, the guild's kind is paired with the text. When false, the text
            // comes first, paired with the guild's name.
            if (this.byName) {
                ofText = Packet.ofText(this.outer.guildData.kind, str);
            } else {
                ofText = Packet.createStringPair(str, this.outer.guildData.name);
            }
            GameState.sendPacket(ofText, this.outer);
            GameView.send(true, ofText);
        }
    }
}
