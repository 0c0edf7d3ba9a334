package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

/**
 * Applies a guild tax rate from a number dialog: on the zOrder 8000 button, the first selected
 * value is shown on the tax button as a percentage and sent as a short.
 */
final class TaxRateInputListener extends DialogButtonAction {
    final GuildPanel owner;

    TaxRateInputListener(GuildPanel guildPanel) {
        this.owner = guildPanel;
    }

    @Override
    public final void onAction(PopupDialog popupDialog, ClickableView widget, byte b) {
        popupDialog.dispose();
        if (widget.zOrder == 8000) {
            int[] iArr = (int[]) popupDialog.getSelection();
            // Example: a selection of 15 shows "15%" before the packet goes out, with false passed
            // to GameView.send.
            this.owner.taxButton.setPlainText(iArr[0] + "%");
            Packet ofShort = Packet.ofShort((short) iArr[0]);
            GameState.sendPacket(ofShort, this.owner);
            GameView.send(false, ofShort);
        }
    }
}
