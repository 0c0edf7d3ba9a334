/*
 * Handles drag and tap on the identify window's item grid cells and on a sender marked 32768 that
 * holds the chosen equipment. A press records the touched grid index in owner.pageIndex and the
 * previous one in owner.pendingSlot. A drag lifts the touched stack into owner.tipView and fades
 * its source cell. A release either drops that stack, selecting or clearing the equipment, or, if
 * there was no drag, shows item info. Faded cells, such as the one SlotRefreshTask fades for the
 * selected slot, cannot start a drag.
 */
package mmo3.android.trade;

import android.util.Log;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchListener;

final class SlotTouchListener implements TouchListener {
	
	final IdentifyWindow owner;
	
	SlotTouchListener(IdentifyWindow owner) {
		this.owner = owner;
	}
	
	// zOrder 32768 marks a sender that is itself an item slot
	@Override
	public final void onPress(ClickableView sender, int screenX, int screenY) {
		UcExitState audio = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		if (sender.zOrder == 32768) {
			return;
		}
		// Keeping the previous index lets onRelease show info only when the same cell is pressed
		// twice in a row; a different cell triggers realignment instead.
		owner.pendingSlot = owner.pageIndex;
		owner.pageIndex = sender.zOrder;
		Log.d("HK", "preSelectIndex:" + owner.pendingSlot + ";selectIndex:" + owner.pageIndex);
		if (owner.pendingSlot != owner.pageIndex) {
			owner.refreshAlignment();
		}
	}

	@Override
	public final void onDrag(ClickableView sender, int screenX, int screenY,
			int hostId, boolean dragging) {
		if (!dragging) {
			return;
		}
		ItemSlot slot;
		// Once a drag is under way, only the tip follows the finger. Its position is the touch
		// point less the window origin and half of GameState.sizes; for example, touch x 300,
		// owner.x 100 and sizes[0] 64 give x 168.
		if (owner.tipView.isActive()) {
			int[] location = TouchDispatcher.getCurrentPosition(hostId);
			owner.tipView.x = location[0] - owner.x - (GameState.sizes[0] >> 1);
			owner.tipView.y = location[1] - owner.y - (GameState.sizes[1] >> 1);
			return;
		}
		if (sender.zOrder == 32768) {
			slot = (ItemSlot)sender;
		} else {
			slot = owner.itemGrid.getSlot(owner.pageIndex);
		}
		// A faded cell is already lifted or selected, and an empty cell has nothing to drag.
		if (slot.isFaded()) {
			return;
		}
		ItemStack stack = slot.getStack();
		if (stack == null) {
			return;
		}
		slot.setFaded(true);
		owner.tipView.setStack(stack);
		int[] location = TouchDispatcher.getCurrentPosition(hostId);
		owner.tipView.x = location[0] - owner.x - (GameState.sizes[0] >> 1);
		owner.tipView.y = location[1] - owner.y - (GameState.sizes[1] >> 1);
		owner.tipView.setActive(true);
		owner.itemGrid.markDirty();
	}

	@Override
	public final void onRelease(ClickableView sender, int screenX, int screenY,
			boolean inside, boolean touchCanceled) {
		if (owner.tipView.isActive()) {
			owner.tipView.setActive(false);
			// A stack dragged from the equipment slot and dropped over the item grid clears the
			// selection with -1; dropped anywhere else, it stays selected.
			if (sender.zOrder == 32768) {
				((ItemSlot)sender).setFaded(false);
				owner.tipView.setStack((ItemStack)null);
				int[] location = owner.itemGrid.getAbsolutePosition();
				if( Layout.isInside(location[0], location[1], owner.itemGrid.width, owner.itemGrid.height, screenX, screenY) ){
					UcExitState audio = GameResources.audio;
					SoundManager.playSound(R.raw.audio_07);
					owner.selectSlot((short) -1);
				}
				return;
			}
			ItemSlot slot = owner.itemGrid.getSlot(owner.pageIndex);
			ItemStack stack = owner.tipView.getStack();
			slot.setFaded(false);
			owner.tipView.setStack((ItemStack)null);
			owner.itemGrid.markDirty();
			if( stack == null || stack.item == null || stack.count < 1 ){
				return;
			}
			Item3 item = stack.item;
			// Converts the page-relative index to an absolute slot, e.g. slotBase 20 and pageIndex
			// 3 give 23.
			short realItemIdx = (short)(owner.slotBase + owner.pageIndex);
			int[] location = owner.mainGroup.getAbsolutePosition();
			// Only a drop inside mainGroup selects, and only items of type 1; a drop anywhere else
			// just puts the stack back.
			if( Layout.isInside(location[0], location[1], owner.mainGroup.width, owner.mainGroup.height, screenX, screenY) ){
				boolean selected = item.type == 1;
				if (selected) {
					owner.selectSlot(realItemIdx);
				} else {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_equip));
				}
				return;
			}
		}else if(!touchCanceled && owner.pendingSlot == owner.pageIndex){
			if (sender.zOrder == 32768) {
				ItemSlot slot = (ItemSlot)sender;
				ItemStack stack = slot.getStack();
				if( stack == null || stack.item == null || stack.count < 1 ){
					return;
				}
				IdentifyWindow.showItemInfo(owner, stack.item, true);
			} else {
				ItemSlot slot = owner.itemGrid.getSlot(owner.pageIndex);
				if (slot.isFaded()) {
					return;
				}
				ItemStack stack = slot.getStack();
				if( stack == null || stack.item == null || stack.count < 1 ){
					return;
				}
				IdentifyWindow.showItemInfo(owner, stack.item, false);
			}
		}
	}

}
