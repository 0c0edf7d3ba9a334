/*
 * Selection listener that closes its dialog and sends a request marked ready, built from the
 * stored NPC's tileId; the selected index is ignored, so every entry sends the same request.
 */
package app.android.barrier;

import mmo3.android.actor.Npc;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class ShowDetailListener implements OnSelectListener {
    
    final ChatInfo owner;
    final PopupDialog dialog;
    final Npc npc;

    ShowDetailListener(ChatInfo owner2, PopupDialog dialog2, Npc npc2) {
        owner = owner2;
        dialog = dialog2;
        npc = npc2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        dialog.dispose();
        Packet packet = Packet.buildByteRequest(npc.tileId);
        packet.ready = true;
        GameView.send(true, packet);
    }
}
