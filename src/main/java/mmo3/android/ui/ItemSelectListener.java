/*
 * On click, reads the player-slot index and current quantity from entries 0 and 1 of the owner's
 * int data and looks up that stack. If the stack holds more than one, it opens a CompareTooltip
 * with a number picker.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * Opens the quantity selector for the chosen item when its stack holds more than one.
 */
final class ItemSelectListener implements ClickListener {
	final InfoPanel owner;
	final ClickableView button;

	ItemSelectListener(InfoPanel owner, ClickableView button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public final void onClick(ClickableView widget) {
			SoundManager.playSound(R.raw.audio_11);
			
			int[] ids = (int[]) owner.data;
			ItemStack stack = GameState.instance.player.getSlot((short) ids[0]);
			if (stack != null && stack.item != null && stack.count > 1) {
				CompareTooltip payload = new CompareTooltip(button, false);
				// The picker ranges from 1 to the stack count and starts at the stored quantity.
				// ItemCountSelector writes the picked value back to ids[1] and to the button text.
				payload.addNumberButton(1, stack.count, ids[1], new ItemCountSelector(this));
				payload.show();
			}
	}
}
