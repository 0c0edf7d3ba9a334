/*
 * Opens a tooltip when an item slot in the enhance/mix panel is clicked, showing the item's icons
 * and its description as rich text. A slot with no item does nothing.
 */
package mmo3.android.trade;

import static mmo3.android.archive.Layout.TEXT_WIDTH;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.archive.RichText;
import mmo3.android.archive.CachedImage;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ItemSlot;

final class ItemDisplayListener implements ClickListener {

	final EnhanceMixPanel owner;

	ItemDisplayListener(final EnhanceMixPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final ClickableView target) {
		final EnhanceMixPanel owner = this.owner;
		final ItemSlot item = (ItemSlot)target;
		if (item != null) {
			final Item3 checkItem = item.getTile();
			if (checkItem != null) {
		        final CompareTooltip panel = new CompareTooltip(item, true);
		        // The tooltip's z order is set to the item id, so each item gets its own tooltip
		        // id.
		        panel.setZOrder(checkItem.id);
		        String desc = checkItem.getDescription();
		        final RichText tip = new RichText(TEXT_WIDTH);
				tip.setColor(-13753339);
				// The item's color and durability are used directly as indices into the GameState
				// icon arrays, so both must be within those arrays' bounds.
				tip.appendIcons(new CachedImage[]{GameState.bgIcons[checkItem.color], GameState.icons[checkItem.durability]});
				tip.appendText(desc);
		        panel.showRichText(tip);
		        panel.show();
			}
		}
	}
}
