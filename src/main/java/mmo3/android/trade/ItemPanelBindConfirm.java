/*
 * Handles the answer to a bind confirmation popup. It closes the dialog, and only for the button
 * with zOrder 8000 does anything more: it shows a tip while the player is peddling, or else moves
 * the item between the two stored slots.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class ItemPanelBindConfirm
extends DialogButtonAction {

    final ItemPanel panel;
    final short fromSlot;
    final short toSlot;

    ItemPanelBindConfirm(ItemPanel panel, short fromSlot, short toSlot) {
        this.panel = panel;
        this.fromSlot = fromSlot;
        this.toSlot = toSlot;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        // Any other button only closes the dialog. For layer 13504 the player's equipItem receives
        // toSlot before fromSlot, while the pet's equipFromSlot receives fromSlot first, so keep
        // each order when editing.
        if (button.zOrder == 8000)
            if (GameState.instance.player.isPeddling())
                (GameView.instance).showTip(MainActivity.instance.getString(R.string.tip_not_allow_action_when_peddling));
            else
                if (panel.layer == 13504)
                    GameState.instance.player.equipItem(toSlot, fromSlot, panel);
                else
                    panel.pet.equipFromSlot(fromSlot, toSlot, panel);
    }
}
