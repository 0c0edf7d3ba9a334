/*
 * Switches which part of the bag the bag grid shows when a tab is chosen.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class SliderListener implements TabSelectListener {
	final PeddleShelfScreen owner;

	SliderListener(final PeddleShelfScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void onTabSelected(final int index) {
		// Tab 0 starts at slot 20 and tab 1 at 52, each showing 32 slots; later tabs start at 84
		// with 8 slots. In bag mode the selection resets to slot 0.
		if (index < 2) {
			owner.slotOffset = index * 32 + 20;
			owner.bagGrid.setVisibleCount(32);
			// update bag items
			owner.bagGrid.setItems(owner.getVisibleSlots());
		} else {
			owner.slotOffset = 84;
			owner.bagGrid.setVisibleCount(8);
			owner.bagGrid.setItems(owner.getVisibleSlots());
		}
		// select the first slot
		if (owner.bagMode) {
			owner.selectedSlot = owner.pendingIndex = 0;
			owner.refreshDetails();
		}
	}
}
