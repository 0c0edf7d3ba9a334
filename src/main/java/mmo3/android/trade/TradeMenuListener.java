/*
 * Dispatches clicks on the trade page by the sender's zOrder: keyword entry, search, filter and
 * sort changes, paging by 20 items, and switching sortIndex between 1 and 2. Actions that fetch
 * data reset filters and then call submitOrder, and paging reads pageOffset and totalItems from
 * the page.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class TradeMenuListener implements ClickListener {
    final/* synthetic */ TradePage outer;

    TradeMenuListener(TradePage page) {
        this.outer = page;
    }

    @Override
    public final void onClick(ClickableView sender) {
        // This sound is played on every click, before the action is handled.
        SoundManager.playSound(R.raw.audio_11);
        switch (sender.zOrder) {
            case 1 :
                // The dialog opens with the current keyword text, and KeywordInputListener2 writes
                // the result back.
                GameView.instance.showInputDialog((byte) 8, this.outer.keywordInput.getText(), MainActivity.instance.getString(R.string.tip_enter_keyword), 10, new KeywordInputListener2(this));
                return;
            case 2 :
                TradePage.resetPaging(this.outer);
                TradePage.resetFilters(this.outer);
                this.outer.submitOrder();
                return;
            case 3 :
                TradePage.clearFilter(this.outer);
                return;
            case 4 :
                TradePage.toggleSort(this.outer);
                return;
            case 5 :
                TradePage.resetRange(this.outer);
                return;
            case 6 :
                // Stepping back needs a pageOffset of at least 20 and more than 20 items;
                // otherwise only the previous-page button's hidden flag is set to false.
                if (this.outer.pageOffset < 20 || this.outer.totalItems <= 20) {
                    this.outer.prevPageButton.setHidden(false);
                    return;
                } else {
                    TradePage.stepUp(this.outer);
                    TradePage.resetFilters(this.outer);
                    this.outer.submitOrder();
                    return;
                }
            case 7 :
                // For example, with 45 items an offset of 20 moves on (45 > 40), but an offset of
                // 40 stops here (45 <= 60).
                if (this.outer.totalItems <= this.outer.pageOffset + 20) {
                    this.outer.nextPageButton.setHidden(false);
                    return;
                } else {
                    TradePage.stepDown(this.outer);
                    TradePage.resetFilters(this.outer);
                    this.outer.submitOrder();
                    return;
                }
            case 8 :
                // Each click flips sortIndex from 1 to 2 and back, setting the price button's
                // hidden flag to match, and a new request goes out only if items are listed.
                if (this.outer.sortIndex == 1) {
                    this.outer.priceButton.setHidden(false);
                    this.outer.sortIndex = 2;
                } else {
                    this.outer.priceButton.setHidden(true);
                    this.outer.sortIndex = 1;
                }
                if (this.outer.totalItems > 0) {
                    TradePage.resetPaging(this.outer);
                    TradePage.resetFilters(this.outer);
                    this.outer.submitOrder();
                    return;
                }
                return;
            default :
                return;
        }
    }
}
