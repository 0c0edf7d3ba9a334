package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TabSelectListener5 implements TabSelectListener {
    final SettingsScreen owner;

    TabSelectListener5(SettingsScreen panelA) {
        owner = panelA;
    }

    /**
     * Hides every page row, then shows only the selected one. The index must be valid for both
     * rows and SettingsScreen.labels.
     */
    @Override
    public final void onTabSelected(int index) {
        for (int i = 0; i < owner.rows.length; i++) {
            owner.rows[i].setVisible(false);
        }
        owner.pageIndex = index;
        owner.title.setPlainText(SettingsScreen.labels[index]);
        owner.rows[index].setVisible(true);
    }

}
