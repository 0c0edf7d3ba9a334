/*
 * Shows a tooltip for an item slot clicked in the arena reward panel. The text is the item's name,
 * then the new_line resource, then the item description, drawn after the item's icons. A null
 * sender, a slot with no stack, or a stack with no item does nothing.
 */
package mmo3.android.trade;

import static mmo3.android.archive.Layout.TEXT_WIDTH;

import com.lantenor.game.uc.R;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.archive.RichText;
import mmo3.android.archive.CachedImage;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ItemSlot;
import game.main.MainActivity;

final class RewardItemDisplayListener implements ClickListener {

	final ArenaRewardPanel owner;

	RewardItemDisplayListener(final ArenaRewardPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final ClickableView sender) {
		if (sender != null) {
			final ArenaRewardPanel owner = this.owner;
			final ItemSlot slot = (ItemSlot)sender;
			if (slot != null) {
				final ItemStack data = slot.getStack();
				if (data != null && data.item != null) {
					final Item3 item = data.item;
			        final CompareTooltip callback = new CompareTooltip(slot, true);
			        // The tooltip's z order is the item id, as in the enhance/mix slot tooltip.
			        callback.setZOrder(item.id);
			        String desc = item.name;
			        desc = desc + MainActivity.instance.getString(R.string.new_line) + item.getDescription();
			        final RichText tip = new RichText(TEXT_WIDTH);
					tip.setColor(-13753339);
					// The item's color and durability index the GameState icon arrays directly, so
					// each must be within those arrays' bounds.
					tip.appendIcons(new CachedImage[]{GameState.bgIcons[item.color], GameState.icons[item.durability]});
					tip.appendText(desc);
			        callback.showRichText(tip);
			        callback.show();
				}
			}
		}
	}
}
