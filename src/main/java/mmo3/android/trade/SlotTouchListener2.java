/*
 * On a tab change, recomputes the page's first slot, refills the item grid, resets paging, and
 * fades the selected slot if it lies on the new page.
 */
package mmo3.android.trade;

import android.util.Log;
import mmo3.android.ui.list.TabSelectListener;

final class SlotTouchListener2 implements TabSelectListener {
    final IdentifyWindow owner;
    SlotTouchListener2(IdentifyWindow identifywindow)
    {
        owner = identifywindow;
    }

    @Override
    public final void onTabSelected(int i)
    {
        Log.d("HK", (new StringBuilder("tabIndex:")).append(i).toString());
        // Tab 2 starts at slot 0 and spans 20 slots; other tabs span 32 slots from 20 + i*32, so
        // tab 0 covers 20–51 and tab 1 covers 52–83.
        if(i == 2)
            owner.slotBase = 0;
        else
            owner.slotBase = 20 + i * 32;
        owner.itemGrid.setItems(owner.getPageSlots());
        owner.pageIndex = 0;
        owner.pendingSlot = 0;
        if(i == 2)
        {
            if(owner.selectedSlot >= owner.slotBase && owner.selectedSlot < owner.slotBase + 20)
                owner.itemGrid.getSlot(owner.selectedSlot - owner.slotBase).setFaded(true);
        } else
        if(owner.selectedSlot >= owner.slotBase && owner.selectedSlot < owner.slotBase + 32)
            owner.itemGrid.getSlot(owner.selectedSlot - owner.slotBase).setFaded(true);
        owner.refreshAlignment();
    }
}
