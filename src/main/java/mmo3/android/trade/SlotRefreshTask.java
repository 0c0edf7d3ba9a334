/*
 * When a state change ends, reloads the item grid from owner.getPageSlots. It then fades the grid
 * cell of the selected slot if that slot lies on the current page, and realigns the window.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.list.ItemSlot;

final class SlotRefreshTask extends BaseStateListener {
	
	final IdentifyWindow owner;
	
	SlotRefreshTask(IdentifyWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onEnd() {
		owner.itemGrid.setItems(owner.getPageSlots());
		// the first page holds 20 slots, the others 32
		if (owner.slotBase == 0) {
			if (owner.selectedSlot >= owner.slotBase && owner.selectedSlot < owner.slotBase + 20) {
				// Grid indices are page-relative: slotBase 0 with selectedSlot 7 fades cell 7, and
				// a selectedSlot of -1 is outside both ranges.
				ItemSlot slot = owner.itemGrid.getSlot(owner.selectedSlot - owner.slotBase);
				slot.setFaded(true);
			}
		} else {
			if (owner.selectedSlot >= owner.slotBase && owner.selectedSlot < owner.slotBase + 32) {
				ItemSlot slot = owner.itemGrid.getSlot(owner.selectedSlot - owner.slotBase);
				slot.setFaded(true);
			}
		}
		owner.refreshAlignment();
	}

}
