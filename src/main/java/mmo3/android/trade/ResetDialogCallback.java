/*
 * Closes the reset confirmation on any button. Only when the pressed widget has zOrder 8000 does
 * it call SettingsPage.resetSettings on the owning page.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ResetDialogCallback extends DialogButtonAction {
    final SettingsPage outer;

    ResetDialogCallback(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void onAction(PopupDialog popupDialog, ClickableView widget, byte b) {
        popupDialog.dispose();
        if (widget.zOrder == 8000) {
            SettingsPage.resetSettings(this.outer);
        }
    }
}
