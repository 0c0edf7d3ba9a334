package mmo3.android.trade;



final class ArenaStateListener implements mmo3.android.ui.list.StateListener {
    final ArenaPage outer;

    ArenaStateListener(ArenaPage arenaPage) {
        this.outer = arenaPage;
    }

    @Override
    public final void onStateChanged(boolean z) {
        // Advances only on a true state when the rank list is at least as tall as its scroll panel
        // and totalCount differs from the rows shown. The offset plus the rows last asked for must
        // also stay below totalCount: offset 10, pending 5, total 20 gives 15 < 20.
        if (z && this.outer.rankMenu.height >= this.outer.rankScroll.height && this.outer.totalCount != this.outer.rankMenu.getItemCount() && this.outer.requestOffset + this.outer.pendingCount < this.outer.totalCount) {
            ArenaPage.requestNextPage(this.outer, (byte) this.outer.currentTab);
        }
    }
}
