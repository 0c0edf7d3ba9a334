package mmo3.android.trade;



final class ArenaStateListener implements mmo3.android.ui.list.StateListener {
    final ArenaPage outer;

    ArenaStateListener(ArenaPage arenaPage) {
        this.outer = arenaPage;
    }

    @Override
    public final void onStateChanged(boolean z) {
        // Advances only on a true state when the thumb is at least as tall as the track and the
        // target differs from the thumb value. The base plus step must also stay below target:
        // base 10, step 5, target 20 gives 15 < 20.
        if (z && this.outer.thumb.height >= this.outer.track.height && this.outer.targetValue != this.outer.thumb.getValue() && this.outer.baseValue + this.outer.stepSize < this.outer.targetValue) {
            ArenaPage.requestNextPage(this.outer, (byte) this.outer.actionCode);
        }
    }
}
