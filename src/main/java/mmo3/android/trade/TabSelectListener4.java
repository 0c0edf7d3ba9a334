/*
 * Passes the index chosen on the tab strip to switchTab: 0 for all, 1 for team, 2 for booth.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TabSelectListener4 implements TabSelectListener
{
    final NearbyPlayersPanel panel;
    
    TabSelectListener4(final NearbyPlayersPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onTabSelected(final int n) {
        panel.switchTab(n);
    }
}
