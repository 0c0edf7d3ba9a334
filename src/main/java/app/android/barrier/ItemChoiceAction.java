/*
 * Handles a two-button dialog about an NPC. The chosen view's zOrder picks the outcome: 0 sends a
 * request built from the NPC's first shop id and tile id, and 1 opens the panel's store. Other
 * values only close the dialog.
 */
package app.android.barrier;

import mmo3.android.actor.Npc;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ItemChoiceAction extends DialogButtonAction {
    final Npc item;
    final ChatInfo panel;

    ItemChoiceAction(ChatInfo panel, Npc npc) {
        this.panel = panel;
        this.item = npc;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        dialog.dispose();
        switch (view.zOrder) {
            case 0:
                // This reads shopIds[0], so the NPC needs at least one shop id; tileId is narrowed
                // to a byte.
                Packet packet = Packet.buildShortTwoBytes(this.item.shopIds[0], (byte) this.item.tileId, (byte) 0);
                packet.ready = true;
                GameView.send(true, packet);
                break;
            case 1:
                this.panel.openStore();
                break;
            default:
        }
    }
}
