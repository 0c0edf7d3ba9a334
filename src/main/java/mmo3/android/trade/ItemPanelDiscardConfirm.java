/*
 * Confirms a discard. After the dialog closes, only the button with zOrder 8000 drops an item, and
 * the amount is taken from the first selection value.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

final class ItemPanelDiscardConfirm
extends DialogButtonAction {

    final ItemPanel owner;

    ItemPanelDiscardConfirm(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        if (button.zOrder == 8000) {
            int[] selection = (int[]) dialog.getSelection();
            // The slot is read from the panel at the moment the button is pressed, not when the
            // dialog opened.
            GameView.instance.dropItem((short)(owner.slotOffset + owner.selectedSlot), (short)selection[0], owner);
        }
    }
}
