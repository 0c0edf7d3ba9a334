/*
 * Drives the pressed look of tab items during a touch, while the selection itself changes through
 * changeSelection. On press, an unselected item goes to state 2 and moves to the front. With
 * edgeEffect on, its neighbours show state 4 or 5, or state 10 if they are already pressed. Drag
 * and release restore the selected tab's neighbours and its front position.
 */
package mmo3.android.ui.list;

final class TabEventHandler extends TouchAdapter {
    
    final TabStrip owner;
    
	TabEventHandler(TabStrip owner) {
		this.owner = owner;
	}
	
    @Override
    public final void onPress(ClickableView button, int gx, int gy) {
        // Pressing the tab that is already selected changes nothing.
        if (this.owner.selectedIndex == button.zOrder)
        	{ return; }
        this.owner.items[button.zOrder].setState((byte) 2);
        this.owner.bringChildToFront(this.owner.items[button.zOrder]);
        if (this.owner.edgeEffect) {
			// Neighbours in focus state keep their look; 4 and 5 are the same values used as the
			// left and right icon frame slots.
			if (button.zOrder > 0 && !this.owner.items[button.zOrder - 1].isFocusState()) {
				if (this.owner.items[button.zOrder - 1].isPressedState())
					{ this.owner.items[button.zOrder - 1].setState((byte) 10); }
				else
					{ this.owner.items[button.zOrder - 1].setState((byte) 4); }
			}
			if (button.zOrder < this.owner.items.length - 1 && !this.owner.items[button.zOrder + 1].isFocusState()) {
				if (this.owner.items[button.zOrder + 1].isPressedState())
					{ this.owner.items[button.zOrder + 1].setState((byte) 10); }
				else
					{ this.owner.items[button.zOrder + 1].setState((byte) 5); }
			}
		}
    }
    
    @Override
    public final void onDrag(ClickableView button, int gx, int gy, int dx, boolean inside) {
        if (inside && this.owner.edgeEffect) {
			if (this.owner.selectedIndex > 0)
				{ this.owner.items[this.owner.selectedIndex - 1].setState((byte) 4); }
			if (this.owner.selectedIndex < this.owner.items.length - 1)
				{ this.owner.items[this.owner.selectedIndex + 1].setState((byte) 5); }
		}
    }
    
    @Override
    public final void onRelease(ClickableView button, int gx, int gy, boolean inside, boolean outdated) {
        // Undoes the neighbour marks from onPress; this is skipped for the selected tab because
        // onPress did nothing for it.
        if (button.zOrder != this.owner.selectedIndex && this.owner.edgeEffect) {
			if (button.zOrder > 0 && !this.owner.items[button.zOrder - 1].isFocusState())
				{ this.owner.items[button.zOrder - 1].setState((byte) 0); }
			if (button.zOrder < this.owner.items.length - 1 && !this.owner.items[button.zOrder + 1].isFocusState())
				{ this.owner.items[button.zOrder + 1].setState((byte) 0); }
		}
        // A release outside that is not outdated leaves the stacking order as it is.
        if (!inside && !outdated)
        	{ return; }
        this.owner.bringChildToFront(this.owner.items[this.owner.selectedIndex]);
        if (this.owner.edgeEffect) {
			if (this.owner.selectedIndex > 0)
				{ this.owner.items[this.owner.selectedIndex - 1].setState((byte) 4); }
			if (this.owner.selectedIndex < this.owner.items.length - 1)
				{ this.owner.items[this.owner.selectedIndex + 1].setState((byte) 5); }
		}
    }
}
