package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * The match button of the arena window's second tab: the window closes and the scene asks for a
 * new match in the selected contest.
 */
final class ExitListener implements ClickListener {
    final ArenaWindow window;
    final RankScene scene;

    ExitListener(ArenaWindow window, RankScene scene) {
        this.window = window;
        this.scene = scene;
    }

    @Override
    public final void onClick(ClickableView button) {
        this.window.dispose();
        RankScene.rematch(this.scene);
    }
}
