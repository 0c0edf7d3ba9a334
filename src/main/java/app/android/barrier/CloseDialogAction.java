/*
 * A dialog button action whose only effect is disposing the dialog that fired it;
 * MenuActionHandler attaches it to the OK button of the map level tip.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class CloseDialogAction extends DialogButtonAction {
    final MenuActionHandler owner;

    CloseDialogAction(MenuActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        dialog.dispose();
    }
}
