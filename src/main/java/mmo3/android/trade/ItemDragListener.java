/*
 * Drives press, drag and release on EquipGemPanel's slots, which are tagged by their zOrder:
 * 0x8000 and values with bit 0x10000 mark the slots outside the grid, and any other value is a
 * grid cell index. A press on a cell moves focusIndex there and keeps the old value in
 * pendingSlot. The first drag event lifts that cell's stack into the shared dragSlot and fades the
 * source; later drag events move dragSlot with the finger. On release, a drop is resolved into
 * selectEquip or selectGem. When no drag is active and pendingSlot equals focusIndex, the release
 * opens the item info instead.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.Item3;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TouchListener;
import game.main.GameView;
import game.main.MainActivity;

final class ItemDragListener implements TouchListener {
    final EquipGemPanel owner;
    ItemDragListener(EquipGemPanel equipgempanel)
    {
        owner = equipgempanel;
    }

    @Override
    public final void onPress(ClickableView clickableview, int i, int j)
    {
        SoundManager.playSound(R.raw.audio_11);
        // Outside slots leave focus alone. Example: with focus on cell 5, pressing cell 3 gives
        // pendingSlot 5 and focusIndex 3, so the info refreshes. Pressing cell 3 again makes both
        // values 3, which skips the refresh and later lets onRelease show the info.
        if(clickableview.zOrder != 0x8000 && (0x10000 & clickableview.zOrder) == 0)
        {
            owner.pendingSlot = owner.focusIndex;
            owner.focusIndex = clickableview.zOrder;
            if(owner.pendingSlot != owner.focusIndex)
                owner.refreshInfo();
        }
    }

    @Override
    public final void onDrag(ClickableView clickableview, int i, int j, int k, boolean flag)
    {
        // flag selects the drag path, and calls where it is false do nothing. Once dragSlot is
        // active, each call only repositions it.
        if(flag)
            if(owner.dragSlot.isActive())
            {
                int ai[] = TouchDispatcher.getCurrentPosition(k);
                // Converts the pointer position to panel coordinates and shifts it back by half of
                // GameState.sizes. With the pointer at (200,150), the panel at (20,10) and sizes
                // (40,40), this gives (160,120).
                owner.dragSlot.x = ai[0] - owner.x - (GameState.sizes[0] >> 1);
                owner.dragSlot.y = ai[1] - owner.y - (GameState.sizes[1] >> 1);
            } else
            {
                ItemSlot itemslot;
                // For a grid cell, the stack comes from the focused cell, which depends on onPress
                // having set focusIndex. Outside slots are cast and used directly.
                if(clickableview.zOrder != 0x8000 && (0x10000 & clickableview.zOrder) == 0)
                    itemslot = owner.gemGrid.getSlot(owner.focusIndex);
                else
                    itemslot = (ItemSlot)clickableview;
                // A faded slot already has its stack in dragSlot, so it is not picked up twice. An
                // empty slot starts no drag.
                if(!itemslot.isFaded())
                {
                    ItemStack itemstack = itemslot.getStack();
                    if(itemstack != null)
                    {
                        itemslot.setFaded(true);
                        owner.dragSlot.setStack(itemstack);
                        int ai1[] = TouchDispatcher.getCurrentPosition(k);
                        owner.dragSlot.x = ai1[0] - owner.x - (GameState.sizes[0] >> 1);
                        owner.dragSlot.y = ai1[1] - owner.y - (GameState.sizes[1] >> 1);
                        owner.dragSlot.setActive(true);
                        owner.gemGrid.markDirty();
                    }
                }
            }
    }

    @Override
    public final void onRelease(ClickableView clickableview, int i, int j, boolean flag, boolean flag1)
    {
        if(owner.dragSlot.isActive())
        {
            owner.dragSlot.setActive(false);
            // Dragging out of the 0x8000 slot and dropping it anywhere on the grid calls
            // selectEquip with -1. A drop elsewhere only ends the drag.
            if(clickableview.zOrder == 0x8000)
            {
                ItemSlot itemslot4 = (ItemSlot)clickableview;
                itemslot4.setFaded(false);
                owner.dragSlot.setStack(null);
                int ai4[] = owner.gemGrid.getAbsolutePosition();
                if(Layout.isInside(ai4[0], ai4[1], owner.gemGrid.width, owner.gemGrid.height, i, j))
                {
                    SoundManager.playSound(R.raw.audio_07);
                    owner.selectEquip((short)-1, false);
                }
                return;
            }
            // The same rule applies to slots with bit 0x10000, but the drop calls selectGem with
            // -1.
            if((0x10000 & clickableview.zOrder) != 0)
            {
                ItemSlot itemslot3 = (ItemSlot)clickableview;
                itemslot3.setFaded(false);
                owner.dragSlot.setStack(null);
                int ai3[] = owner.gemGrid.getAbsolutePosition();
                if(Layout.isInside(ai3[0], ai3[1], owner.gemGrid.width, owner.gemGrid.height, i, j))
                {
                    SoundManager.playSound(R.raw.audio_27);
                    owner.selectGem((short)-1);
                }
                return;
            }
            // A grid-cell drag is undone first: the source is unfaded and dragSlot is cleared, so
            // the stack stays in its cell whatever the drop leads to.
            ItemSlot itemslot = owner.gemGrid.getSlot(owner.focusIndex);
            ItemStack itemstack = owner.dragSlot.getStack();
            itemslot.setFaded(false);
            owner.dragSlot.setStack(null);
            owner.gemGrid.markDirty();
            if(itemstack != null && itemstack.item != null && itemstack.count > 0)
            {
                Item3 item = itemstack.item;
                // The index passed on is the cell index plus gemSlotOffset. With an offset of 20
                // and focus on cell 3, it is 23.
                short word0 = (short)(owner.gemSlotOffset + owner.focusIndex);
                int ai1[] = owner.contentPanel.getAbsolutePosition();
                // Only drops inside contentPanel take effect; anywhere else the drag just ends.
                if(Layout.isInside(ai1[0], ai1[1], owner.contentPanel.width, owner.contentPanel.height, i, j))
                {
                    boolean flag2;
                    // Type 1 is handled as Equipment and needs at least one socket. Type 7 goes to
                    // selectGem only once equipSlot holds a stack. Any other type only gets a tip.
                    if(item.type == 1)
                        flag2 = true;
                    else
                        flag2 = false;
                    if(flag2)
                    {
                        if(((Equipment)item).socketCount > 0)
                            owner.selectEquip(word0, true);
                        else
                            GameView.showWarning(MainActivity.instance.getString(R.string.equip_enchase_cannot));
                    } else
                    {
                        boolean flag3;
                        if(item.type == 7)
                            flag3 = true;
                        else
                            flag3 = false;
                        if(flag3)
                        {
                            if(owner.equipSlot.getStack() != null)
                                owner.selectGem(word0);
                            else
                                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_equip));
                        } else
                        {
                            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_right_item));
                        }
                    }
                }
            }
        } else
        if(!flag1 && owner.pendingSlot == owner.focusIndex)
        {
            // Outside slots show their own stack. A grid cell shows the focused cell's stack
            // unless that cell is faded.
            if(clickableview.zOrder == 0x8000 || (0x10000 & clickableview.zOrder) != 0)
            {
                ItemStack itemstack2 = ((ItemSlot)clickableview).getStack();
                // The last argument to showItemInfo is true for the outside slots and false for grid
                // cells.
                if(itemstack2 != null && itemstack2.item != null && itemstack2.count > 0)
                    EquipGemPanel.showItemInfo(owner, itemstack2.item, true);
            } else
            {
                ItemSlot itemslot1 = owner.gemGrid.getSlot(owner.focusIndex);
                if(!itemslot1.isFaded())
                {
                    ItemStack itemstack1 = itemslot1.getStack();
                    if(itemstack1 != null && itemstack1.item != null && itemstack1.count > 0)
                        EquipGemPanel.showItemInfo(owner, itemstack1.item, false);
                }
            }
        }
    }

}
