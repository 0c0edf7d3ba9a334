/*
 * On a tab change, stores the index on the page and saves the mission config. It then deactivates
 * every group and activates the selected one, so only one group stays active. i must be a valid
 * index into groups.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.TabSelectListener;

final class SelectionListener implements TabSelectListener {
    final SettingsPage outer;

    SelectionListener(SettingsPage settingsPage) {
        this.outer = settingsPage;
    }

    @Override
    public final void onTabSelected(int i) {
        this.outer.tabIndex = i;
        GameState.saveMissionConfig();
        for (int i2 = 0; i2 < this.outer.groups.length; i2++) {
            this.outer.groups[i2].setActive(false);
        }
        this.outer.groups[i].setActive(true);
    }
}
