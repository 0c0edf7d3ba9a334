/*
 * Handles buttons on an item's trade dialog. A compare button opens a comparison for the item's
 * equipment stats, and any button other than zOrder 8000 just closes the dialog. Otherwise, on a
 * provider page the player's bag must hold the item; then either one unit is provided at once or a
 * count dialog handled by PurchaseCountCallback opens. On other pages a confirmation text is
 * built, and TradeBuyConfirmCallback sends the purchase.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class TradeDialogCallback2 extends DialogButtonAction {
    final/* synthetic */ TradePage outer;
    final/* synthetic */ ShopItem       trade;

    TradeDialogCallback2(TradePage page, ShopItem item) {
        this.outer = page;
        this.trade = item;
    }

    @Override
    public final void onAction(PopupDialog sender, ClickableView owner,
            byte index) {
        if (owner.zOrder == 8000) {
            // The compare button is recognised by its text, not its zOrder, and dispose is not
            // called on this path.
            if (MainActivity.instance.getString(R.string.equip_compare).equals(
                    owner.getText())) {
                CompareTooltip.showCompareDialog((Equipment) this.trade.stats,
                        (byte) -1);
                return;
            }
        } else {
            sender.dispose();
            return;
        }
        sender.dispose();
        DialogButtonAction listener2;
        PopupDialog numbered;
        RichText richtext;
        if (this.outer.isProvider) {
            if (GameState.instance.player.sumCount(this.trade.stats.id) <= 0) {
                GameView.instance.showTip((MainActivity.instance
                        .getString(R.string.tip_no_purchase_item_in_bag)));
                return;
            } else if (this.trade.level == 1) {
                TradePage.buyItem(this.outer, this.trade, 1);
                return;
            } else {
                numbered = new PopupDialog((byte) 0);
                numbered.setText(MainActivity.instance
                        .getString(R.string.provide));
                // The bounds passed here are 1 and the item's level, the same range that
                // PurchaseCountCallback checks again.
                numbered.addNumberButton(MainActivity.instance
                        .getString(R.string.tip_select_purchase_count), 1,
                        this.trade.level, 1, (byte) 1, true);
                listener2 = new PurchaseCountCallback(this.outer, this.trade);
                numbered.addCloseButton(MainActivity.instance.getString(R.string.ok),
                        listener2);
                numbered.show();
                return;
            }
        }
        numbered = new PopupDialog((byte) 0);
        numbered.setText(MainActivity.instance.getString(R.string.sure));
        richtext = new RichText(Layout.defaultLayout);
        richtext.setColor(-13753339);
        richtext.appendText(MainActivity.instance
                .getString(R.string.tip_confirm_trade_buy_1));
        // The first price part appears only when hp is positive, while exp is always shown, even
        // when it is zero.
        if (this.trade.hp > 0) {
            richtext.appendIcon(GameState.goldIcon);
            richtext.appendStyledText(this.trade.hp + "", -8643043);
        }
        richtext.appendIcon(GameState.expIcon);
        richtext.appendStyledText(this.trade.exp + "", -8643043);
        richtext.appendText(MainActivity.instance
                .getString(R.string.tip_confirm_trade_buy_2));
        richtext.appendStyledText(" " + this.trade.stats.name + " ", -8643043);
        // A quantity suffix is added only above 1, and the cast prints level as an integer; for
        // example, level 3 gives "X 3 ".
        if (this.trade.level > 1) {
            richtext.appendStyledText("X " + (int) this.trade.level + " ", -8643043);
        }
        richtext.appendText(MainActivity.instance
                .getString(R.string.tip_confirm_trade_buy_3));
        numbered.addAlignedText(richtext, 4);
        listener2 = new TradeBuyConfirmCallback(this.outer, this.trade);
        numbered.addCloseButton(MainActivity.instance.getString(R.string.ok),
                listener2);
        numbered.show();
    }
}
