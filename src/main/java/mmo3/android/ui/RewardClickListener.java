/*
 * Opens a comparison tooltip for a reward slot clicked in ItemDialog, headed by the item's two
 * icons and its colour name.
 */
package mmo3.android.ui;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

final class RewardClickListener implements ClickListener {
	final ItemDialog dialog;
	RewardClickListener(final ItemDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void onClick(final ClickableView button) {
		// ItemDialog sets this listener only on ItemSlots, so the cast holds.
		final ItemSlot slot = (ItemSlot) button;
		if (slot != null) {
			final Item3 item = slot.getTile();
			// An empty slot shows nothing.
			if (item != null) {
				final CompareTooltip tip = new CompareTooltip(slot, true);
				tip.setZOrder(item.id);
		        final String colorName = item.getColorName();
		        final RichText richColor = new RichText(Layout.fontMedium);
		        richColor.setColor(0xff2e2405);
		        final CachedImage[] temp = new CachedImage[2];
		        // The same icon pair ItemDialog's claim popup uses: frame by color, picture by
		        // durability.
		        temp[0] = GameState.bgIcons[item.color];
		        temp[1] = GameState.icons[item.durability];
		        richColor.appendIcons(temp);
		        richColor.appendText(colorName);
				tip.showRichText(richColor);
				tip.show();
			}
		}
	}
}
