/*
 * Every button of the dialog disposes it and passes that button's text to ItemPanel.menuAction.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelTakeOffHandler
extends DialogButtonAction {

    final ItemPanel owner;

    ItemPanelTakeOffHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        // There is no zOrder check here, so the button's label alone decides what menuAction
        // receives.
        ItemPanel.menuAction(owner, button.getText());
    }
}
