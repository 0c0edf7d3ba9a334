/*
 * Dialog-button handler for the tent attack. When ResultDispatcher's state type is 1, it sends an
 * OccupyCityPacket with skillKind and the packet class's shared status. Otherwise it shows the
 * atk_tent_fail tip.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.packet.OccupyCityPacket;
import mmo3.packet.ResultDispatcher;

final class ConfirmTentAttackAction extends DialogButtonAction {
    final InfoPanel owner;
    final byte skillKind;
    
    ConfirmTentAttackAction(InfoPanel panel, byte kind) {
        owner = panel;
        skillKind = kind;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte command) {
        // The dialog is not disposed here, and the button and command arguments are ignored.
        if (ResultDispatcher.getState().type == 1) {
            OccupyCityPacket packet = new OccupyCityPacket(skillKind, OccupyCityPacket.status);
            GameView.send(true, packet);
        } else {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.atk_tent_fail));
        }
    }
}
