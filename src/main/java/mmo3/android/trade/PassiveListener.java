/*
 * State listener for the NearbyPlayersPanel that never blocks and does nothing when its state
 * ends.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.StateListener2;

final class PassiveListener implements StateListener2 {
    final NearbyPlayersPanel panel;

    PassiveListener(NearbyPlayersPanel panelA) {
        panel = panelA;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void onEnd() {}
}
