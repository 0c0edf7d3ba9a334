/*
 * Handles touches on the shop's item cells. A press selects the cell by its zOrder; a drag lifts
 * the cell's stack into a floating preview cell that follows the finger. In sell mode, a release
 * puts the stack back into the touched cell and starts a sell when the release point lies inside
 * the root frame.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchListener;
import game.main.GameResources;

final class TradeTouchListener implements TouchListener {
	final ShopPanel window;

	TradeTouchListener(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void onPress(final ClickableView owner, final int pickedX, final int pickedY) {
		UcExitState sounds = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		// The panel is refreshed only when the pressed cell differs from the current selection.
		if (this.window.selectedIndex != owner.zOrder) {
			this.window.selectedIndex = owner.zOrder;
			this.window.refresh();
		}
	}

	@Override
	public final void onDrag(final ClickableView owner, final int pickedX, final int pickedY, final int pickedRow, final boolean touching) {
		// Nothing happens without a preview cell or once the finger is lifted.
		if (this.window.previewCell == null || !touching) {
			return;
		}

		// the preview cell is centred under the touch point
		if (this.window.previewCell.isActive()) {
			// For example, with pickedX 200, window.x 50 and sizes[0] 40, the preview's x is 200 -
			// 50 - 20 = 130.
			this.window.previewCell.x = pickedX - this.window.x - (GameState.sizes[0] >> 1);
			this.window.previewCell.y = pickedY - this.window.y - (GameState.sizes[1] >> 1);
			return;
		}

		ItemStack stack = ((ItemSlot) owner).getStack();
		// The first drag move on a non-empty cell empties the cell and gives its stack to the
		// preview cell; later moves only reposition the preview while it is active.
		if (stack != null && stack.item != null && stack.count > 0) {
			((ItemSlot) owner).setStack((ItemStack) null);
			this.window.itemList.markDirty();
			this.window.previewCell.setStack(stack);
			this.window.previewCell.x = pickedX - this.window.x - (GameState.sizes[0] >> 1);
			this.window.previewCell.y = pickedY - this.window.y - (GameState.sizes[1] >> 1);
			this.window.previewCell.setActive(true);
			return;
		}
	}

	@Override
	public final void onRelease(final ClickableView owner, final int absX, final int absY, final boolean doubleTap, final boolean clickOrDrag) {
		// The stack is put back into the touched cell before the sell check, so the cell holds it
		// again whether or not a sell starts.
		if (this.window.sellMode && this.window.previewCell != null && this.window.previewCell.isActive()) {
			((ItemSlot) owner).setStack(this.window.previewCell.getStack());
			this.window.previewCell.setActive(false);
			this.window.itemList.markDirty();
			int[] bounds = this.window.rootFrame.getAbsolutePosition();
			// The root frame's absolute position and size form the drop area that is tested
			// against the release point.
			if (Layout.isInside(bounds[0], bounds[1], this.window.rootFrame.width, this.window.rootFrame.height, absX, absY)) {
				ShopPanel.onSellClicked(this.window);
				return;
			}
		}
	}
}
