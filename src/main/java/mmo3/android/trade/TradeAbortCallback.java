/*
 * Listener that closes its popup dialog when any entry is selected; the consignment window passed
 * in is kept but not used.
 */
package mmo3.android.trade;

import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class TradeAbortCallback implements OnSelectListener {

    final ConsignmentWindow trade;
    final PopupDialog dialog;

    TradeAbortCallback(final ConsignmentWindow tradewindow, final PopupDialog popupdialog) {
        this.trade = tradewindow;
        dialog = popupdialog;
    }

    @Override
    public final void onItemSelected(final ClickableView clickableview, final int buttonId) {
        // The view and button id are ignored, so every choice just disposes the dialog.
        dialog.dispose();
    }
}
