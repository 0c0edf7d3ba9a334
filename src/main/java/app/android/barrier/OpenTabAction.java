/*
 * A dialog action that closes its dialog and, when the chosen view's zOrder is 0 to 3, opens
 * TradePanel on that tab; any other value only closes the dialog.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class OpenTabAction extends DialogButtonAction {
    final ChatInfo panel;

    OpenTabAction(ChatInfo panel) {
        this.panel = panel;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        dialog.dispose();
        if (view.zOrder >= 0 && view.zOrder <= 3) {
            new TradePanel(view.zOrder).show();
        }
    }
}
