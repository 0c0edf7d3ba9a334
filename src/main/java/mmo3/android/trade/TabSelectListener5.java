package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TabSelectListener5 implements TabSelectListener {
    final SettingsScreen owner;

    TabSelectListener5(SettingsScreen panelA) {
        owner = panelA;
    }

    /**
     * Deactivates every page row, then activates only the selected one: an inactive row neither
     * draws nor takes taps (a row only made invisible would still take them). The index must be
     * valid for both rows and SettingsScreen.labels.
     */
    @Override
    public final void onTabSelected(int index) {
        for (int i = 0; i < owner.rows.length; i++) {
            owner.rows[i].setActive(false);
        }
        owner.pageIndex = index;
        owner.title.setPlainText(SettingsScreen.labels[index]);
        // The title takes the width of the page's name (it kept the first name's, and a longer
        // one, Battle chat setting, stood cut at both ends).
        owner.title.remeasure();
        owner.rows[index].setActive(true);
    }

}
