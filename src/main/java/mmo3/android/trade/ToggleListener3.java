/*
 * Serves as listScroll's state listener. It receives every state change and ignores it.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.StateListener;

final class ToggleListener3 implements StateListener
{
    final NearbyPlayersPanel panel;
    
    ToggleListener3(final NearbyPlayersPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onStateChanged(final boolean b) {
    }
}
