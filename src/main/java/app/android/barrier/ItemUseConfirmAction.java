/*
 * Confirms an NPC dialog: whichever button fires it, it closes the dialog and sends a ready packet
 * built from the NPC's first quest id and its tile id narrowed to a byte, so questIds must be
 * non-empty.
 */
package app.android.barrier;

import mmo3.android.actor.Npc;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ItemUseConfirmAction extends DialogButtonAction {
    final Npc item;
    final ChatInfo panel;

    ItemUseConfirmAction(ChatInfo panel, Npc npc) {
        this.panel = panel;
        this.item = npc;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        dialog.dispose();
        Packet packet = Packet.packShortByte(this.item.questIds[0], (byte) this.item.tileId);
        packet.ready = true;
        GameView.send(true, packet);
    }
}
