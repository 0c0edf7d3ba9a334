/*
 * Confirmation handler for a sale: it passes the source and target slots captured at construction
 * to ItemPanel.sellStack. It does this only after the dialog is disposed, and only for the button
 * whose zOrder is 8000.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelSellConfirm
extends DialogButtonAction {

    final ItemPanel owner;
    final short fromSlot;
    final short toSlot;

    ItemPanelSellConfirm(ItemPanel owner, short fromSlot, short toSlot) {
        this.owner = owner;
        this.fromSlot = fromSlot;
        this.toSlot = toSlot;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        // Both slots are fixed at construction. The dialog always closes, and only viewId 8000
        // swaps.
        if (button.zOrder == 8000)
            ItemPanel.sellStack(owner, fromSlot, toSlot);
    }
}
