package mmo3.android.trade;

import mmo3.android.ui.list.DestroyListener;

final class ContestCloseListener implements DestroyListener
{
    final RankScene owner;

    ContestCloseListener(RankScene scene)
    {
        super();
        this.owner = scene;
    }

    @Override
    public final void onDestroy()
    {
        // When this view is destroyed, the owning rank scene is given back control through
        // refreshContest.
        RankScene.refreshContest(this.owner);
    }
}
