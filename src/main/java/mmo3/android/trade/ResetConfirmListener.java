/*
 * Dialog action bound to one SettingsScreen given at construction; an accepted dialog passes that
 * stored screen to the static SettingsScreen.resetCurrentPage.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ResetConfirmListener extends DialogButtonAction {
    /**
     * Screen handed to resetCurrentPage, fixed for the listener's lifetime.
     */
    final SettingsScreen owner;
    ResetConfirmListener(SettingsScreen aPanel) {
        owner = aPanel;
    }
    @Override
    public final void onAction(PopupDialog sender, ClickableView item, byte type) {
        // The dialog closes for any button; only zOrder 8000 reloads the options.
        sender.dispose();
        if (item.zOrder == 8000) {
            SettingsScreen.resetCurrentPage(owner);
        }
    }
}
