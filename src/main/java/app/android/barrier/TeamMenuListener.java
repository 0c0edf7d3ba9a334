/*
 * Handles a three-entry menu after closing its dialog: entry 0 shows the booth items, fetching
 * them first when needed, and entries 1 and 2 both send a heartbeat packet.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.trade.PeddleShelfScreen;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class TeamMenuListener implements OnSelectListener {
    
    final ChatInfo owner;
    final PopupDialog dialog;

    TeamMenuListener(ChatInfo owner2, PopupDialog dialog2) {
        owner = owner2;
        dialog = dialog2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        Packet packet;
        dialog.dispose();
        switch (index) {
            case 0:
                // If either the shelf slots or the peddle items are missing, a request keyed by
                // the player's tileId is sent and nothing is shown in this pass.
                if (PeddleShelfScreen.getShelfSlots() == null || PeddleShelfScreen.peddleItems == null) {
                    packet = Packet.encodeShort((short) GameState.instance.player.tileId);
                    GameView.send(true, packet);
                    return;
                }
                GameView.showBoothItems();
                return;
            case 1:
                packet = Packet.buildHeartbeat();
                // Only entry 1 registers ChatInfo.instance to receive the reply before the send;
                // entry 2 sends the same kind of packet without a listener.
                GameState.sendPacket(packet, ChatInfo.instance);
                GameView.send(false, packet);
                return;
            case 2:
                packet = Packet.buildHeartbeat();
                GameView.send(false, packet);
                return;
            default:
                return;
        }
    }
}
