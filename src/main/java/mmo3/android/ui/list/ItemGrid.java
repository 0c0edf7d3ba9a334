/*
 * Lays out up to 32 item slots in a rows-by-columns grid and draws them through an offscreen cache
 * that is re-rendered only when marked dirty. The constructor computes even gaps from
 * GameState.sizes and adds each ItemSlot as a child with the shared touch listener. setItems,
 * setVisibleCount and markDirty flag a redraw, and draw copies the cache to the target canvas.
 * onUpdate releases the cache buffer and sets it to null.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;
import game.main.GameResources;

public final class ItemGrid extends ImageWidget {
    private int rows = 6;
    private int columns = 6;
    private int padding = 0;
    private boolean dirty = true;
    private boolean iconsVisible = true;
    private boolean highlighted = false;
    /**
     * Fixed capacity: a 6 by 6 grid has 36 cells, so only the first 32 get slots.
     */
    private ItemSlot[] slots = new ItemSlot[32];
    private TouchListener listener;
    private CachedImage cacheBuffer;

    public ItemGrid(int x, int y, int width, int height, int rows, int columns, int padding, TouchListener listener) {
        super(-1, 17001, x, y, width, height);
        this.rows = rows;
        this.columns = columns;
        this.padding = padding;
        this.listener = listener;
        this.setAccepting(true);
        this.cacheBuffer = CachedImage.create(this.width, this.height);
        // Padding is taken from both sides, and each gap splits the space left after the icons
        // across columns + 1 spaces. Example: width 300, padding 10, 6 columns and icon width 40
        // give usable 280 and a gap of (280 - 240) / 7 = 5.
        int usableWidth = this.width - (this.padding << 1);
        int usableHeight = this.height - (this.padding << 1);
        int horizontalGap = (usableWidth - GameState.sizes[0] * this.columns) / (this.columns + 1);
        int verticalGap = (usableHeight - GameState.sizes[1] * rows) / (rows + 1);
        // The vertical gap is raised to at least 1; the horizontal gap is not clamped and can be
        // zero or negative.
        if (verticalGap <= 0) {
            verticalGap = 1;
        }
        int startX = this.padding + horizontalGap;
        int startY = this.padding + verticalGap;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                int slotIndex = row * this.columns + col;
                // Stops filling once the array is full, so cells past index 31 get no slot.
                if (slotIndex >= this.slots.length) {
                    return;
                }
                // Continuing the example, startX is 15 and column 2 sits at 15 + 2 * 45 = 105.
                this.slots[slotIndex] = new ItemSlot(slotIndex, startX + col * (horizontalGap + GameState.sizes[0]), startY + row * (verticalGap + GameState.sizes[1]), GameState.sizes[0], GameState.sizes[1]);
                UcBalanceState ucBalanceState = GameResources.display;
                this.slots[slotIndex].setOverlayResizing(R.drawable.icon12);
                this.slots[slotIndex].setShowLabel(this.iconsVisible);
                this.slots[slotIndex].setSelectable(this.highlighted);
                this.slots[slotIndex].setTouchListener(this.listener);
                this.addChild(this.slots[slotIndex]);
            }
        }
    }

    public ItemGrid(int x, int y, int width, int height, int padding, TouchListener listener) {
        this(x, y, width, height, 6, 6, padding, listener);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (this.cacheBuffer != null) {
            this.cacheBuffer.release();
            this.cacheBuffer = null;
        }
    }

    public final void setItemAt(ItemStack item, int index) {
        // Out-of-range indexes are ignored. This does not set dirty, so the cached image shows the
        // change only after markDirty or another call that sets it.
        if (index >= 0 && index < this.slots.length) {
            this.slots[index].setStack(item);
        }
    }

    public final void setIconsVisible(boolean visible) {
        this.iconsVisible = visible;
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i].setShowLabel(visible);
            }
        }
    }

    public final void setItems(ItemStack[] items) {
        for (int i = 0; i < this.slots.length; i++) {
            // A null array, or one shorter than the slots, clears the remaining slots.
            if (items != null && i < items.length) {
                this.slots[i].setStack(items[i]);
            } else {
                this.slots[i].setStack((ItemStack) null);
            }
        }
        this.dirty = true;
    }

    public final void updateClipRect() {
        // Turns selection on for every slot and records it in highlighted; nothing is marked for
        // redraw here.
        this.highlighted = true;
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i].setSelectable(true);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.dirty) {
            this.dirty = false;
            // Clears the cache to transparent first, because the children draw over whatever the
            // previous render left.
            this.cacheBuffer.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
            super.draw(this.cacheBuffer.getCanvas());
        }
        this.cacheBuffer.draw(canvas, 0, 0, ScreenMetrics.paint);
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void setVisibleCount(int count) {
        // Clamped to 0 through the slot count. Slots below count become active and the rest
        // inactive, so count 10 activates slots 0 to 9.
        if (count < 0) {
            count = 0;
        } else if (count > this.slots.length) {
            count = this.slots.length;
        }
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].setActive(i < count);
        }
        this.dirty = true;
    }

    public final ItemSlot getSlot(int index) {
        // Returns null for indexes outside the array.
        return index >= 0 && index < this.slots.length ? this.slots[index] : null;
    }
}
