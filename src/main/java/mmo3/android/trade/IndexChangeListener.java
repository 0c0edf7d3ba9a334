/*
 * Forwards a selection change in a list to TradePage.selectCategory, passing the page and the new
 * index unchanged.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class IndexChangeListener implements OnSelectListener {
    final/* synthetic */ TradePage outer;

    IndexChangeListener(TradePage page) {
        this.outer = page;
    }

    @Override
    public final void onItemSelected(ClickableView sender, int index) {
        TradePage.selectCategory(this.outer, index);
    }
}
