/*
 * When a menu cell is picked in the enhance/mix panel, enables mixing, records the id stored for
 * the cell's z order, and shows the node for the cell's item if it has one.
 */
package mmo3.android.trade;

import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MenuItemCell;
import mmo3.android.ui.list.OnSelectListener;

final class SelectionListener2 implements OnSelectListener {

	final EnhanceMixPanel owner;

	SelectionListener2(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(final ClickableView sender, final int tag) {
		this.owner.setMixEnabled(true);
		final Item3 stale = ((MenuItemCell)sender).getSlot().getTile();
		// itemIds must hold an Integer at the sender's z order; unboxing a missing entry would
		// throw.
		this.owner.selectedIndex = (Integer)this.owner.itemIds.get(sender.zOrder);
		if (stale != null) {
			this.owner.showNode(stale);
		}
	}
}
