/*
 * Close-button listener for the arena window: a click calls dispose on the ArenaWindow given at
 * construction, ignoring the clicked view.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class CloseArenaListener implements ClickListener {
    final ArenaWindow window;
    final RankScene arena;

    CloseArenaListener(ArenaWindow window, RankScene arena) {
        this.window = window;
        this.arena = arena;
    }

    @Override
    public final void onClick(ClickableView v) {
        this.window.dispose();
    }
}
