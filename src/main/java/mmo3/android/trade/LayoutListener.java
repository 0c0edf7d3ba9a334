/*
 * Reconfigures a ConsignmentWindow when a tab is picked. It sets the row offset and page size,
 * refills the item list, resets both indexes to the first slot and redraws the detail.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class LayoutListener implements TabSelectListener {
    final ConsignmentWindow owner;
    LayoutListener(ConsignmentWindow windowA) {
        owner = windowA;
    }
    @Override
    public final void onTabSelected(int tab) {
        int perPage;
        if (tab < 2) {
            // Tab 0 gives offset 20 and tab 1 gives 52, both with 32 rows; every tab from 2 on
            // uses offset 84 with 8 rows.
            owner.rowOffset = (tab * 32) + 20;
            perPage = 32;
        } else {
            perPage = 8;
            owner.rowOffset = 84;
        }
        owner.itemList.setVisibleCount(perPage);
        owner.itemList.setItems(owner.getPetSlots(perPage));
        owner.lastIndex = 0;
        owner.selectedIndex = 0;
        owner.refreshDetail();
    }
}
