/*
 * Fills the item grid with a window of the player's slot array for the chosen tab. It then
 * simulates a press on the first grid slot so the handler bound to the TouchAdapter refreshes its
 * pane.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TouchAdapter;

/**
 * Swaps the item list to match the selected inventory tab.
 */
final class ItemGridListener implements TabSelectListener {

	final InfoPanel owner;
	final ItemGrid list;
	final TouchAdapter button;

	ItemGridListener(InfoPanel owner, ItemGrid list, TouchAdapter button) {
		this.owner = owner;
		this.list = list;
		this.button = button;
	}

	/**
	 * Refresh the item grid for the active inventory block.
	 */
	@Override
	public final void onTabSelected(int index) {
		((int[]) owner.data)[0] = 20;

		int offset;
		int count;
		// Tabs 0 and 1 map to 32-slot blocks starting at 20 and 52, and any later tab shows the 8
		// slots from 84. For example, tab 1 copies slots 52 to 83.
		if (index < 2) {
			offset = index * 32 + 20;
			count = 32;
		} else {
			offset = 84;
			count = 8;
		}
		
		ItemStack[] items = new ItemStack[count];
		list.setVisibleCount(count);
		for (int slot = 0; slot < count; slot++) {
			items[slot] = GameState.instance.player.slots[offset + slot];
		}
		list.setItems(items);
		button.onPress(list.getSlot(0), 0, 0);
	}
}
