/*
 * Validates the consignment order form before showing its confirmation: only the zOrder 8000
 * button runs the checks, other buttons close the dialog, and any failed check leaves the dialog
 * open.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class TradeFormListener extends DialogButtonAction {

    final ConsignmentWindow trade;

    TradeFormListener(final ConsignmentWindow tradewindow) {
        this.trade = tradewindow;
    }

    @Override
    public final void onAction(final PopupDialog popupdialog, final ClickableView clickableview, final byte actionId) {
        if (clickableview.zOrder == 8000) {
            final int data[] = (int[]) popupdialog.getSelection();
            // data[0] is the quantity; zero or a negative value stops with a tip.
            if (data[0] <= 0) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_item_should_more_than_zero));
                return;
            }
            int totalFee;
            // The price combines data[1] thousands with data[2]; for example, {5, 2, 300} gives
            // 2300.
            final int price = data[1] * 1000 + data[2];
            if (trade.purchaseMode) {
                if (price < 1000) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_trade_price_cant_less_than_1000));
                    return;
                }
                // The purchase fee is 3% of the whole order in integer math, so 2300*5*3/100 =
                // 345; checkCost then gets 10 (data[1]*data[0]) and 345 + 1500.
                totalFee = price * data[0] * 3 / 100;
                // A true result from checkCost stops here with the dialog still open.
                if (GameView.checkCost(data[1] * data[0], 0, totalFee + data[2] * data[0])) {
                    return;
                }
            } else {
                if (price < 1000) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_total_price_cant_less_than_1000));
                    return;
                }
                // The sale fee is 1% of the price in integer math, so 2300 gives 23.
                totalFee = 1 * price / 100;
                if (GameView.checkCost(0, 0, totalFee)) {
                    return;
                }
            }
            popupdialog.dispose();
            trade.showOrderConfirm(data);
            return;
        }
        popupdialog.dispose();
    }
}
