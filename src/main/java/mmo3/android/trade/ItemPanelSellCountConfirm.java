/*
 * After the dialog is disposed, a press on the button with zOrder 8000 reads the dialog's chosen
 * count and passes it with the stored slot to ItemPanel.confirmSellOf.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelSellCountConfirm
extends DialogButtonAction {

    final ItemPanel owner;
    final short slot;

    ItemPanelSellCountConfirm(ItemPanel owner, short slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        if (button.zOrder == 8000) {
            // The selection is cast to int[] and only element 0 is used, narrowed to short.
            int[] selection = (int[]) dialog.getSelection();
            ItemPanel.confirmSellOf(owner, slot, (short)selection[0]);
        }
    }
}
