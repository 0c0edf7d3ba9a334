/*
 * Checks the quantity and price entered for a consignment order before submitting. Only the button
 * whose zOrder is 8000 validates. On a failed check a tip is shown and the dialog stays open. When
 * every check passes, the dialog is disposed and the trade window submits a new order or an order
 * change.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class OrderConfirmListener extends DialogButtonAction {

    final ConsignmentWindow trade;
    final int items[];

    OrderConfirmListener(final ConsignmentWindow tradewindow, final int items[]) {
        this.trade = tradewindow;
        this.items = items;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, final ClickableView clickableview, final byte actionId) {
        if (clickableview.zOrder == 8000) {
            // items[0] must be above zero, so 0 or a negative value stops here.
            if (items[0] <= 0) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_item_should_more_than_zero));
                return;
            }

            // The price joins two fields: items[1] * 1000 + items[2]. For example, 2 and 500 give
            // 2500, while 0 and 999 give 999.
            final int price = items[1] * 1000 + items[2];
            // Both modes reject a price below 1000; only the localized tip differs.
            if (trade.purchaseMode) {
                if (price < 1000) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_trade_price_cant_less_than_1000));
                    return;
                }
            } else if (price < 1000) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_total_price_cant_less_than_1000));
                return;
            }

            // The dialog is disposed only after all checks pass, so input can be corrected after a
            // tip.
            popupdialog.dispose();
            // purchaseMode selects submitOrder; otherwise submitOrderChange receives the same
            // array.
            if (trade.purchaseMode) {
                trade.submitOrder(items);
            } else {
                trade.submitOrderChange(items);
            }
        } else {
            // Any other button closes the dialog without any checks.
            popupdialog.dispose();
        }
    }
}
