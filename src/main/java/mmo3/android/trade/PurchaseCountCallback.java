/*
 * Handles the count dialog for providing an item. It checks the chosen count against the item's
 * level and the player's bag total for that item id before calling TradePage.buyItem.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class PurchaseCountCallback extends DialogButtonAction {
    final/* synthetic */ TradePage outer;
    final/* synthetic */ ShopItem       trade;

    PurchaseCountCallback(TradePage page, ShopItem item) {
        this.outer = page;
        this.trade = item;
    }

    @Override
    public final void onAction(PopupDialog sender, ClickableView owner,
            byte index) {
        sender.dispose();
        if (owner.zOrder == 8000) {
            int indices[] = (int[]) sender.getSelection();
            // The count must lie in 1..level; a value outside that range closes the dialog with no
            // tip.
            if (indices[0] > 0 && indices[0] <= this.trade.level) {
                int quantity = GameState.instance.player
                        .sumCount(this.trade.stats.id);
                // With level 5 and count 3, a bag sum of 0 shows one tip, a sum of 2 shows
                // another, and a sum of 3 or more buys 3.
                if (quantity <= 0) {
                    GameView.instance.showTip(MainActivity.instance
                            .getString(R.string.tip_no_purchase_item_in_bag));
                } else if (quantity < indices[0]) {
                    GameView.instance.showTip(MainActivity.instance
                            .getString(R.string.tip_not_enough_item_in_bag));
                } else {
                    TradePage.buyItem(this.outer, this.trade, indices[0]);
                }
            }
        }
    }
}
