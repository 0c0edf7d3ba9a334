package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * The action button of the arena window: the window closes and the scene loads the chosen stage
 * as its contest. With no stage chosen (0) the scene sends nothing.
 */
final class PlunderClickListener implements ClickListener {
    final ArenaWindow window;
    final RankScene scene;

    PlunderClickListener(ArenaWindow window, RankScene scene) {
        this.window = window;
        this.scene = scene;
    }

    @Override
    public final void onClick(ClickableView button) {
        this.window.dispose();
        RankScene.selectContest(this.scene, this.window.stage);
    }
}
