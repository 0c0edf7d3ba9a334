/*
 * Opens item details for a tapped list entry, pairing the tapped index with a held item array and
 * a fixed text.
 */
package game.main;

import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemChoiceListener implements OnSelectListener {
	final GameView controller;
	final ItemStack[] items;
	final String text;

	ItemChoiceListener(GameView controller, ItemStack[] items, String text) {
		this.controller = controller;
		this.items = items;
		this.text = text;
	}

	@Override
	public final void onItemSelected(ClickableView view, int index) {
		// The index goes straight into items, so it must fall within the array or an
		// ArrayIndexOutOfBoundsException is thrown.
		GameView.showItemInfoFor(this.items[index], this.text);
	}
}
