/*
 * Close-button listener for the ranking window: a click calls dispose on the RankWindow given at
 * construction, ignoring the clicked view.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class CloseRankListener implements ClickListener {
    final RankWindow window;
    final RankScene arena;

    CloseRankListener(RankWindow window, RankScene arena) {
        this.window = window;
        this.arena = arena;
    }

    @Override
    public final void onClick(ClickableView v) {
        this.window.dispose();
    }
}
