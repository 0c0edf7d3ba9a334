/*
 * Shows item details when a slot is clicked, passing the slot and its stack to
 * ItemSlot.showItemInfo.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

/**
 * Expects ItemSlot views only. An empty slot shows nothing.
 */
final class PositionTouch implements ClickListener
{
    final BarrierChallengeView menu;

    PositionTouch(BarrierChallengeView menu)
    {
        this.menu = menu;
    }

    @Override
    public final void onClick(ClickableView v)
    {
        // A click from any other view type throws ClassCastException here.
        ItemSlot slot = (ItemSlot)v;

        if(slot.getStack() != null)
        {
            ItemSlot.showItemInfo(slot, slot.getStack());
        }
    }
}
