/*
 * Handles touch on the bag and shelf grids of a PeddleShelfScreen: a press selects a slot, a drag
 * lifts that slot's stack onto a floating cursor that follows the finger, and a release puts the
 * stack back. Releasing over the other grid, or tapping the same slot twice without moving, calls
 * the screen's returnShelfItem or returnBagItem. All state lives on the owner: bagMode,
 * selectedSlot, pendingIndex, slotOffset and the cursor.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.archive.SoundManager;
import mmo3.android.archive.Layout;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchListener;

final class DragListener implements TouchListener {
	
	final PeddleShelfScreen owner;

	DragListener(final PeddleShelfScreen peddleShelfScreen) {
		owner = peddleShelfScreen;
	}

	@Override
	public final void onPress(final ClickableView target, final int x,
			final int y) {
		SoundManager.playSound(R.raw.audio_11);
		// pendingIndex keeps the previous slot only when the press stays in the same grid;
		// switching grids sets it to -1. Tapping bag slot 5 twice leaves both pendingIndex and
		// selectedSlot at 5, which onRelease treats as a second tap.
		if (target.parent == owner.bagGrid) {
			if (!owner.bagMode) {
				owner.pendingIndex = -1;
			} else {
				owner.pendingIndex = owner.selectedSlot;
			}
			owner.bagMode = true;
		} else {
			if (owner.bagMode) {
				owner.pendingIndex = -1;
			} else {
				owner.pendingIndex = owner.selectedSlot;
			}
			owner.bagMode = false;
		}
		owner.selectedSlot = target.zOrder;
		// show slot details
		if (owner.pendingIndex != owner.selectedSlot) {
			owner.refreshDetails();
		}
	}

	@Override
	public final void onDrag(final ClickableView target, final int x,
			final int y, final int pressure, final boolean inside) {
		if (inside) {
			if (owner.cursor.isActive()) {
				// update physical position
				final int[] pt = TouchDispatcher.getCurrentPosition(pressure);
				// Centres the cursor on the touch point in owner coordinates, using half the icon
				// size.
				owner.cursor.x = pt[0] - owner.x
						- (GameState.sizes[0] >> 1);
				owner.cursor.y = pt[1] - owner.y
						- (GameState.sizes[1] >> 1);
			} else {
				// pop the slot content
				final ItemGrid target2 = owner.bagMode ? owner.bagGrid
						: owner.shelfGrid;
				final ItemSlot is = target2.getSlot(owner.selectedSlot);
				final ItemStack inner = is.getStack();
				// An empty slot starts no drag.
				if (inner != null) {
					is.setStack(null);
					owner.cursor.setStack(inner);
					// update physical position
					final int[] pt = TouchDispatcher
							.getCurrentPosition(pressure);
					owner.cursor.x = pt[0] - owner.x
							- (GameState.sizes[0] >> 1);
					owner.cursor.y = pt[1] - owner.y
							- (GameState.sizes[1] >> 1);
					owner.cursor.setActive(true);
					//
					target2.markDirty();
				}
			}
		}
	}

	@Override
	public final void onRelease(final ClickableView target, final int x,
			final int y, final boolean inside, final boolean moved) {
		final ItemGrid target2 = owner.bagMode ? owner.bagGrid : owner.shelfGrid;
		if (owner.cursor.isActive()) {
			owner.cursor.setActive(false);
			final ItemStack inner = owner.cursor.getStack();
			owner.cursor.setStack(null);
			// In this branch the stack always goes back to the slot it was lifted from; a drop on
			// the other grid also sends a request, using slotOffset plus selectedSlot for the bag
			// side.
			target2.getSlot(owner.selectedSlot).setStack(inner);
			target2.markDirty();
			if (owner.bagMode) {
				final int[] grid = owner.shelfGrid.getAbsolutePosition();
				if (Layout.isInside(grid[0], grid[1],
						owner.shelfGrid.width, owner.shelfGrid.height,
						x, y)) {
					PeddleShelfScreen.returnShelfItem(owner, (short) (owner.slotOffset
							+ (owner.selectedSlot)));
				}
			} else {
				final int[] grid = owner.bagGrid.getAbsolutePosition();
				if (Layout.isInside(grid[0], grid[1],
						owner.bagGrid.width, owner.bagGrid.height, x, y)) {
					PeddleShelfScreen.returnBagItem(owner);
				}
			}
		} else {
			if (!moved) {
				if (owner.pendingIndex == owner.selectedSlot) {
					// second tap on the same slot
					if (owner.bagMode) {
						PeddleShelfScreen.returnShelfItem(owner, (short) (owner.slotOffset
								+ (owner.selectedSlot)));
					} else {
						PeddleShelfScreen.returnBagItem(owner);
					}
				}
			}
		}
	}
}
