/*
 * Handles touches on item grid slots. A press selects a grid slot and enters bag mode, and a drag
 * lifts the stack into the panel's hover slot. The release judges where the drop landed and what
 * the item is, then moves, sells, equips or uses it through static ItemPanel helpers, or shows a
 * tip when that is refused. A plain second tap opens the item menu instead. In viewOnly mode no
 * dragging happens.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.UsableItem;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

import game.main.GameView;
import game.main.MainActivity;

final class ItemPanelGridHandler
implements mmo3.android.ui.list.TouchListener {

    final ItemPanel owner;

    ItemPanelGridHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onPress(ClickableView view, int x, int y) {
        SoundManager.playSound(R.raw.audio_11);
        // Mirrors the equipment-slot handler: the old slot is remembered only if it was also a
        // grid slot. A repeat press on the same slot therefore skips the refresh and lets the
        // release open the menu.
        if (owner.inBagMode)
            owner.selectedIndex = owner.selectedSlot;
        else
            owner.selectedIndex = -1;
        owner.selectedSlot = view.zOrder;
        owner.inBagMode = true;
        if (owner.selectedIndex != owner.selectedSlot)
            owner.refreshDetails();
    }

    @Override
    public final void onDrag(ClickableView view, int x, int y, int pointer, boolean dragging) {
        if (!owner.viewOnly && dragging)
            if (owner.hoverSlot.isActive()) {
                int[] position = TouchDispatcher.getCurrentPosition(pointer);
                owner.hoverSlot.x = position[0] - owner.x - (GameState.sizes[0] >> 1);
                owner.hoverSlot.y = position[1] - owner.y - (GameState.sizes[1] >> 1);
            } else {
                ItemSlot slot = owner.itemGrid.getSlot(owner.selectedSlot);
                ItemStack stack = slot.getStack();
                if (stack != null) {
                    slot.setStack((ItemStack) null);
                    owner.hoverSlot.setStack(stack);
                    int[] position = TouchDispatcher.getCurrentPosition(pointer);
                    owner.hoverSlot.x = position[0] - owner.x - (GameState.sizes[0] >> 1);
                    owner.hoverSlot.y = position[1] - owner.y - (GameState.sizes[1] >> 1);
                    owner.hoverSlot.setActive(true);
                    // Marking the grid dirty redraws the emptied slot while the stack follows the
                    // finger.
                    owner.itemGrid.markDirty();
                }
            }
    }

    @Override
    public final void onRelease(ClickableView view, int x, int y, boolean inside, boolean moved) {
        if (!owner.viewOnly && owner.hoverSlot.isActive()) {
            owner.hoverSlot.setActive(false);
            ItemSlot slot = owner.itemGrid.getSlot(owner.selectedSlot);
            ItemStack stack = owner.hoverSlot.getStack();
            // The stack is restored first, so every outcome below starts from the unchanged grid
            // and the helpers make the real move.
            slot.setStack(stack);
            owner.hoverSlot.setStack((ItemStack) null);
            owner.itemGrid.markDirty();
            // Empty slots, null items and zero counts end the release here.
            if ((stack != null) && (stack.item != null) && (stack.count > 0)) {
                Item3 item = stack.item;
                short index = (short)(owner.slotOffset + owner.selectedSlot);
                int[] bounds = new int[4];
                // bounds gets the equipment area's left, top, width and height: the bag view in
                // layer 13504, the pet panel otherwise.
                if (owner.layer == 13504) {
                    owner.bagView.fillAbsolutePosition(bounds);
                    bounds[2] = owner.bagView.width;
                    bounds[3] = owner.bagView.height;
                } else {
                    owner.petPanel.fillAbsolutePosition(bounds);
                    bounds[2] = owner.petPanel.width;
                    bounds[3] = owner.petPanel.height;
                }
                // Indices at or above 92 never count as dropped on the equipment area.
                if ((index >= 92) || !Layout.isInside(bounds[0], bounds[1], bounds[2], bounds[3], x, y)) {
                    // dropped outside the equipment area
                    Widget target = owner.findChildAt(x, y);
                    if (!(target instanceof ItemSlot)) {
                        // A drop on the cursor frame goes straight to moveToBagOf. Any other
                        // target that is not a slot falls through to the sell button and tab bar
                        // checks.
                        if (target != owner.cursorFrame) {
                            if ((index < 92) && (target == owner.sellButton)) {
                                ItemPanel.sellOrDiscardOf(owner, index);
                                return;
                            }
                            int[] tabPosition = owner.tabBar.getAbsolutePosition();
                            // tabWidth is twice the bar width divided by its item count; for
                            // example, width 200 with 4 items gives 100.
                            int tabWidth = (owner.tabBar.width << 1) / owner.tabBar.getItemCount();
                            // An index below 92 moves to the bag only when dropped right of
                            // tabWidth on the bar, and one at or above 92 only when dropped inside
                            // it. Any other drop is ignored.
                            if (((index < 92) || !Layout.isInside(tabPosition[0], tabPosition[1], tabWidth, owner.tabBar.height, x, y))
                                    && ((index >= 92) || !Layout.isInside(tabPosition[0] + tabWidth, tabPosition[1], owner.tabBar.width - tabWidth, owner.tabBar.height, x, y)))
                                return;
                        }
                        ItemPanel.moveToBagOf(owner, index);
                    } else if (target != slot)
                        ItemPanel.moveStack(owner, index, (short)(target.zOrder + owner.slotOffset));
                } else if (item.type == 1) {
                    // Equipment (type 1) dropped on the equipment area: in layer 13504 only
                    // weapon-type items equip, and in layer 13530 only armor-type items go to the
                    // pet; anything else shows a tip.
                    if (owner.layer == 13504) {
                        if (item.isWeaponType()) {
                            if (item.isAccessoryA() || item.isAccessoryB()) {
                                // Accessories pick their slot by drop position. The left half of
                                // the bag view uses the item's own itemType, and the right half
                                // uses 14 for kind A or 15 for kind B. For example, a left edge of
                                // 100 and width of 200 send x below 200 to the left choice.
                                if (x < bounds[0] + (owner.bagView.width >> 1))
                                    ItemPanel.equipItemOf(owner, index, (short) ((Equipment) item).itemType);
                                else
                                    ItemPanel.equipItemOf(owner, index, item.isAccessoryA() ? (short) 14 : (short) 15);
                            } else
                                ItemPanel.equipFromBagOf(owner, index);
                        } else
                            (GameView.instance).showTip(MainActivity.instance.getString(R.string.tip_cant_equip_player));
                    } else if (owner.layer == 13530) {
                        if (item.isArmorType())
                            ItemPanel.equipToPetOf(owner, index);
                        else
                            (GameView.instance).showTip(MainActivity.instance.getString(R.string.tip_cant_equip_pet));
                    }
                } else if (owner.layer == 13504) {
                    // In layer 13504, usable items (type 2) need bit 16 of useFlags, and type-9
                    // items of category 4, 9 or 12 are refused.
                    if ((((item.type == 2) && ((((UsableItem) item).useFlags & 16) == 0)) || ((item.type == 9) && (((Item2) item).category == 4))) || ((item.type == 9) && (((Item2) item).category == 9)) || ((item.type == 9) && (((Item2) item).category == 12)))
                        (GameView.instance).showTip(MainActivity.instance.getString(R.string.tip_cannot_use_goods));
                    else
                        ItemPanel.useItemOf(owner, index);
                } else if (owner.layer == 13530) {
                    // In layer 13530, usable items need bit 8 instead, and item id 9993 and type-9
                    // items of category 0 are refused. Layers other than these two use any item.
                    if ((((item.type == 2) && ((((UsableItem) item).useFlags & 0x0008) == 0)) || (item.id == 9993)) || ((item.type == 9) && (((Item2) item).category == 0)))
                        (GameView.instance).showTip(MainActivity.instance.getString(R.string.tip_cannot_use_goods));
                    else
                        ItemPanel.useItemOf(owner, index);
                } else
                    ItemPanel.useItemOf(owner, index);
            }
        } else if (!moved) {
            // A tap without movement on the already selected slot shows repair or info in viewOnly
            // mode, and the item menu otherwise.
            if (owner.selectedIndex == owner.selectedSlot)
                if (owner.viewOnly)
                    owner.showRepairOrInfo();
                else
                    owner.showItemMenu((short)(owner.slotOffset + owner.selectedSlot));
        }
    }
}
