/*
 * Answers a two-button popup: it closes the dialog, then sends areaId and slotId with a flag byte
 * through GameView.sendPacket.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ChoiceDialogCallback extends DialogButtonAction {
    final Packet parent;
    final int areaId;
    final int slotId;

    ChoiceDialogCallback(Packet packet, int i, int i2) {
        this.parent = packet;
        this.areaId = i;
        this.slotId = i2;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView list, byte action) {
        dialog.dispose();
        // The button with zOrder 8000 sends flag 1; any other button sends flag 0.
        if (list.zOrder == 8000) {
            GameView.sendPacket(Packet.makeIntIntByteCommand(this.areaId, this.slotId, (byte)1));
        } else {
            GameView.sendPacket(Packet.makeIntIntByteCommand(this.areaId, this.slotId, (byte)0));
        }
    }
}
