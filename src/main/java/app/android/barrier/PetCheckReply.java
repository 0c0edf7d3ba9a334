/*
 * Confirmation action that closes its dialog and, for the zOrder-8000 button, sends a short -1
 * packet only when checkCost over the player's total power returns false.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.Packet;

final class PetCheckReply extends DialogButtonAction {
    
    final ChatInfo owner;

    PetCheckReply(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte key) {
        dialog.dispose();
        if (v.zOrder == 8000 && !GameView.checkCost(0, 0, GameState.instance.player.getTotalPower())) {
            GameView.send(true, Packet.encodeShort((short) -1));
        }
    }
}
