/*
 * Handles touches on equipment slots. A press selects a slot and leaves bag mode, and a drag lifts
 * the stack into the shared hover slot, which follows the finger. On release the stack goes back,
 * and the item is taken off if the drop landed over the item grid. Slots come from the bag view in
 * layer 13504 and from petSlots otherwise.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchListener;

final class ItemPanelEquipSlotHandler
implements TouchListener {

    final ItemPanel owner;

    ItemPanelEquipSlotHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onPress(ClickableView view, int x, int y) {
        SoundManager.playSound(R.raw.audio_11);
        // selectedIndex keeps the previous slot only if that slot was also an equipment slot, so
        // arriving from the grid always refreshes the details. A second press on the same slot
        // leaves selectedIndex equal to selectedSlot, and release treats that as a click.
        if (owner.inBagMode)
            owner.selectedIndex = -1;
        else
            owner.selectedIndex = owner.selectedSlot;
        owner.selectedSlot = view.zOrder;
        owner.inBagMode = false;
        if (owner.selectedIndex != owner.selectedSlot)
            owner.refreshDetails();
    }

    @Override
    public final void onDrag(ClickableView view, int x, int y, int pointer, boolean dragging) {
        if (!owner.viewOnly && dragging)
            if (owner.hoverSlot.isActive()) {
                int[] position = TouchDispatcher.getCurrentPosition(pointer);
                // Places the hover slot relative to the panel, offset by half of GameState.sizes;
                // for example, pointer x 300, panel x 100 and sizes[0] 40 give 300 - 100 - 20 =
                // 180.
                owner.hoverSlot.x = position[0] - owner.x - (GameState.sizes[0] >> 1);
                owner.hoverSlot.y = position[1] - owner.y - (GameState.sizes[1] >> 1);
            } else {
                ItemSlot slot;
                if (owner.layer == 13504)
                    slot = owner.bagView.getSlot(owner.selectedSlot);
                else
                    slot = owner.petSlots[owner.selectedSlot - 20];
                ItemStack stack = slot.getStack();
                if (stack != null) {
                    slot.setStack((ItemStack) null);
                    owner.hoverSlot.setStack(stack);
                    int[] position = TouchDispatcher.getCurrentPosition(pointer);
                    owner.hoverSlot.x = position[0] - owner.x - (GameState.sizes[0] >> 1);
                    owner.hoverSlot.y = position[1] - owner.y - (GameState.sizes[1] >> 1);
                    owner.hoverSlot.setActive(true);
                }
            }
    }

    @Override
    public final void onRelease(ClickableView view, int x, int y, boolean inside, boolean moved) {
        if (!owner.viewOnly && owner.hoverSlot.isActive()) {
            owner.hoverSlot.setActive(false);
            ItemSlot slot = ((owner.layer == 13504) ? owner.bagView.getSlot(owner.selectedSlot) : owner.petSlots[owner.selectedSlot - 20]);
            // The stack always returns to its source slot. The drag only moves it on screen, and
            // takeOffItem makes the actual change.
            slot.setStack(owner.hoverSlot.getStack());
            owner.hoverSlot.setStack((ItemStack) null);
            int[] position = owner.itemGrid.getAbsolutePosition();
            if (Layout.isInside(position[0], position[1], owner.itemGrid.width, owner.itemGrid.height, x, y))
                owner.takeOffItem();
        } else if (!moved) {
            if (owner.selectedIndex == owner.selectedSlot)
                ItemPanel.onEquipSlotClicked(owner);
        }
    }
}
