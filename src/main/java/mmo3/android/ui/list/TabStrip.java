/*
 * Builds and manages a row or column of tab buttons. The layout methods dispose any previous
 * buttons, create one ClickableView per label, then style, size and place them end to end. They
 * attach the shared click and touch handlers and select the first tab without notifying.
 * changeSelection is the one place that moves the selection: it restores the old tab and its
 * neighbours, marks the new one, brings it to the front and can call the TabSelectListener. The
 * package-private selectedIndex, items and edgeEffect are shared with TabClickHandler and
 * TabEventHandler.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.chatinput.AnimatedView;

public final class TabStrip extends ContainerWidget {
	/**
	 * Chooses the layout axis: true places items along x, false stacks them along y.
	 */
	private boolean horizontal = true;
	private int textColor = 0xFF2E2405;
    private int selectedTextColor = 0xFF2E2405;
	private int fontSize = Layout.defaultFontSize;
	private int marginLeft = 0;
    private int marginTop = -1;
    private int marginRight = 0;
    private int shadowColor = 0xFFFFFFFF;
	private boolean stretch = false;	// fill the parent bounds or not
	/**
	 * Gap between neighbouring items, stored by the last layout and reused by setItemImages,
	 * setItemIds and relayout.
	 */
	private int spacing = 0;
    /**
     * Index of the selected item, or -1 when none; the touch handler compares against it, so only
     * changeSelection and the layout resets write it.
     */
    int selectedIndex = -1;
	private int selectedBackground = 0;
	private int normalBackground = 0;
	private int disabledBackground = 0;
    /**
     * Resource ids used as frames of the badge animation; setItemIds must set them before a badged
     * layout.
     */
    private int[] itemIds = null;
	/**
	 * Tab buttons in display order; the handlers index this array with a button's zOrder, so each
	 * button's zOrder must match its position.
	 */
	ClickableView[] items;
	private TabSelectListener tabListener;
	/**
	 * Turns on neighbour highlighting; it becomes true whenever a left or right icon id is
	 * applied, and nothing here sets it back to false.
	 */
	boolean edgeEffect = false;
	private int leftIconId = 0;
	private int rightIconId = 0;
	/**
	 * One handler pair is shared by every item, and the handlers tell items apart by zOrder.
	 */
	private ClickListener clickHandler = new TabClickHandler(this);
	private TouchListener touchHandler = new TabEventHandler(this);
	private AnimatedView badgeView = null;
	
	public TabStrip()
		{ this(0, 0, 0, 0, false); }
	
	public TabStrip(int x, int y, int width, int height, boolean horizontal) {
		super(11005, x, y, width, height);
		this.horizontal = horizontal;
		this.clickable = true;
	}
	
	/**
	 * Rebuilds all items from labels; null or empty labels leave the current items untouched. With
	 * stretch on, items split the strip's extent; otherwise each sizes itself to its frame. When
	 * badged, an animation is laid over item subicon.
	 */
	private void layoutItems(String[] labels, int spacing, boolean stretch, TabSelectListener listener, boolean badged, int subicon) {
		if (labels == null || labels.length <= 0)
			{ return; }
		// Drops the old badge first so it is not left on top of the rebuilt items.
		if (this.badgeView != null) {
			removeChild(this.badgeView);
			this.badgeView = null;
		}
		if (this.items != null) {
	    	// release items
			for (int i = 0; i < this.items.length; i++) {
				removeChild(this.items[i]);
				this.items[i].dispose();
				this.items[i] = null;
			}
		}
		int x = 0;
	    int y = 0;
	    this.stretch = stretch;
	    this.spacing = spacing;
	    this.items = new ClickableView[labels.length];
	    int itemStretched = 0;
	    int itemRemained = 0;
	    if (stretch) {
	    	// Each item gets the floor of the extent minus all gaps, divided by the count, and
	    	// itemRemained holds the leftover. Example: width 102, spacing 2 and 3 items give
	    	// (102-4)/3 = 32 each, with 102 - 34*3 + 2 = 2 left over.
	    	itemStretched = ((this.horizontal) ? this.width : this.height) - spacing * (this.items.length - 1);
	    	itemStretched /= this.items.length;
	    	itemRemained = ((this.horizontal) ? this.width : this.height) - (itemStretched + spacing) * this.items.length + spacing;
	    }
	    for (int i = 0; i < this.items.length; i++) {
	    	this.items[i] = new ClickableView(i, 0, 0);
	    	if (this.normalBackground > 0)
	    		{ this.items[i].setFrameResizing(this.normalBackground); }
            if (this.selectedBackground > 0)
            	{ this.items[i].setSecondaryResizing(this.selectedBackground); }
	    	if (this.leftIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(this.leftIconId, (byte) 4); }
	    	if (this.rightIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(this.rightIconId, (byte) 5); }
	    	this.items[i].setCaption(labels[i]);
	    	this.items[i].setLineHeight(this.fontSize);
	    	this.items[i].setTextColor(this.textColor);
	    	this.items[i].setMarginLeft(this.marginLeft);
	    	this.items[i].setMarginTop(this.marginTop);
	    	this.items[i].setFocusColor(this.selectedTextColor);
	    	this.items[i].setMarginRight(this.marginRight);
	        this.items[i].setShadowColor(this.shadowColor);
	    	if (stretch) {
	    		// resize the button along with parent
	    		if (horizontal) {
		    		this.items[i].x = x;
		    		this.items[i].width = itemStretched;
		    		this.items[i].height = this.height;
	                // Hands the leftover to the last itemRemained items, one each. With 2 left
	                // over and 3 items, i = 1 matches 3-2 and the count drops to 1; then i = 2
	                // matches 3-1, giving widths 32, 33 and 33.
	                if (i == this.items.length - itemRemained) {	// add remain to specific item
	                    this.items[i].width++;
	                    itemRemained--;
	    	    	}
		    	} else {
		    		this.items[i].y = y;
		    		this.items[i].width = this.width;
		    		this.items[i].height = itemStretched;
	                if (i == this.items.length - itemRemained) {
	                    this.items[i].height++;
	                    itemRemained--;
	    	    	}
		    	}
	    	} else {
	    		// resize the button according to frame bounds
	    		this.items[i].resizeToFrame();
	    		if (horizontal) {
		    		this.items[i].x = x;
		    	} else {
		    		this.items[i].y = y;
		    	}
	    	}
	    	// x and y track the running end along the axis and the first item's size across it;
	    	// they become the strip size below.
	    	if (horizontal) {
	    		x += this.items[i].width + spacing;
	    		y = this.items[0].height;
	    	} else {
	    		x = this.items[0].width;
	    		y += this.items[i].height + spacing;
	    	}
	    	// Without a listener no handlers are attached, so the items do not react to taps.
	    	if (listener != null) {
	    		this.items[i].setClickListener(this.clickHandler);
	      		this.items[i].setTouchListener(this.touchHandler);
	        }
	    	addChild(this.items[i]);
            // itemIds must be non-null here, and a badge appears only when subicon is a valid
            // index; the animation takes the item's bounds as they are now.
            if (badged && i == subicon) {
                CachedImage[] frames = new CachedImage[this.itemIds.length];
                for (int k = 0; k < frames.length; k++)
                    { frames[k] = CachedImage.fromResource(this.itemIds[k]); }
                AnimatedView anim = new AnimatedView(this.items[i].x, this.items[i].y, this.items[i].width, this.items[i].height);
                anim.setFrames(frames);
                anim.frameDelay = 200;
                this.badgeView = anim;
                addChild(anim);
            }
    	}
    	// Removes the gap added after the last item, so the total is the exact span.
    	if (horizontal) {
    		x -= spacing;
    	} else {
    		y -= spacing;
    	}
        this.tabListener = listener;
        // Resetting to -1 keeps the equality check in changeSelection from skipping index 0; false
        // keeps the listener silent during setup.
        this.selectedIndex = -1;
        changeSelection(0, false);
        
        // use total item bounds for tab strip bounds
        if (this.width == 0) {
        	this.width = x;
        }
        if (this.height == 0) {
        	this.height = y;
        }
	}
	
	/**
	 * Pushes the stored colours and margins onto existing items. fontSize is not applied here, so
	 * a new font size only shows at the next layout.
	 */
	private void applyStyle() {
		if (this.items == null)
			{ return; }
		int i = -1;
		while (++i < this.items.length) {
			this.items[i].setTextColor(this.textColor);
			this.items[i].setFocusColor(this.selectedTextColor);
	           this.items[i].setMarginLeft(this.marginLeft);
            this.items[i].setMarginTop(this.marginTop);
            this.items[i].setMarginRight(this.marginRight);
            this.items[i].setShadowColor(this.shadowColor);
		}
	}
	
	/**
	 * Uses fixed colours, white text and selected text with a dark shadow, which override any
	 * colours from setItemStyle.
	 */
	public final void setTextStyle(int fontSize, int marginLeft, int marginTop, int marginRight) {
		this.fontSize = fontSize;
		this.textColor = 0xFFFFFFFF;
	    this.selectedTextColor = 0xFFFFFFFF;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
	    this.shadowColor = 0xFF2E2405;
		applyStyle();
	}
	
	public final void setItemStyle(int fontSize, int textColor, int marginLeft, int marginTop, int selectedTextColor, int marginRight, int shadowColor) {
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.selectedTextColor = selectedTextColor;
		this.marginRight = marginRight;
        this.shadowColor = shadowColor;
		applyStyle();
	}
	
	/**
	 * Stretched layout that fills the strip's current width or height.
	 */
	public final void setItems(String[] labels, int spacing, TabSelectListener listener) {
		layoutItems(labels, spacing, true, listener, false, 0);
	}
	
	/**
	 * Frame-sized layout with no gaps; if the strip's size is 0, it takes the items' total size.
	 */
	public final void setItemsDefault(String[] labels, TabSelectListener listener) {
        layoutItems(labels, 0, false, listener, false, 0);
	}
		
	public final void setBackgroundIds(int selectedBackground, int normalBackground) {
		setItemImages(selectedBackground, normalBackground, 0, 0);
	}
	
	/**
	 * Stores image ids for later layouts. If items exist, it reapplies the ids and places every
	 * item end to end again. Ids of 0 or below are skipped, so items keep any image they already
	 * have. In stretch mode only positions are reset; otherwise each item is first resized to its
	 * new frame.
	 */
	public final void setItemImages(int selectedBackground, int normalBackground, int leftIconId, int rightIconId) {
		this.selectedBackground = selectedBackground;
		this.normalBackground = normalBackground;
		this.leftIconId = leftIconId;
		this.rightIconId = rightIconId;
		if (this.items == null || this.items.length <= 0)
			{ return; }
		int x = 0;
	    int y = 0;
	    for (int i = 0; i < this.items.length; i++) {
	    	if (this.items[i] == null) {
	    		continue;
	        }
	    	if (normalBackground > 0) {
	    		this.items[i].setFrameFromId(normalBackground, !this.stretch);
	        }
            if (selectedBackground > 0)
	        	{ this.items[i].setSecondaryResizing(selectedBackground); }
	    	if (leftIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(leftIconId, (byte) 4); }
	    	if (rightIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(rightIconId, (byte) 5); }
	    	if (this.stretch) {
	    		if (this.horizontal) {
		    		this.items[i].x = x;
		    	} else {
		    		this.items[i].y = y;
		    	}
			} else {
				this.items[i].resizeToFrame();
				if (this.horizontal) {
		    		this.items[i].x = x;
		    	} else {
		    		this.items[i].y = y;
		    	}
			}
	    	// Both offsets grow, but only the one on the layout axis is read; spacing is the field
	    	// stored by the last layout.
	    	x += this.items[i].width + spacing;
	        y += this.items[i].height + spacing;
	    }
	}
	
	public final void selectTab(int index, boolean doListener) {
		changeSelection(index, doListener);
	}

    /**
     * Switches items to the fixed select and unselect drawables and clears the icon ids for later
     * layouts. Existing items get the new frames and are placed again as in setItemImages;
     * edgeEffect stays as it was.
     */
    public final void setItemIds(int[] itemIds) {
        this.selectedBackground = R.drawable.select1;
        this.normalBackground = R.drawable.unselect2;
        this.disabledBackground = R.drawable.tab_unselect5;
        this.itemIds = new int[itemIds.length];
        this.itemIds = itemIds;
        this.leftIconId = 0;
        this.rightIconId = 0;
        if (this.items == null || this.items.length <= 0)
                { return; }
        int x = 0;
        int y = 0;
        for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] == null) {
                        continue;
                }
                this.items[i].setFrameFromId(R.drawable.unselect2, !this.stretch);
                this.items[i].setSecondaryResizing(R.drawable.select1);
                if (this.stretch) {
                        if (this.horizontal) {
                                this.items[i].x = x;
                        } else {
                                this.items[i].y = y;
                        }
                } else {
                        this.items[i].resizeToFrame();
                        if (this.horizontal) {
                                this.items[i].x = x;
                    } else {
                        this.items[i].y = y;
                    }
            }
            x += this.items[i].width + this.spacing;
            y += this.items[i].height + this.spacing;
        }
    }

	/**
	 * Works like a layout without stretch or badge, but every item gets width itemWidth and so
	 * does the strip. The width fallback below therefore applies only when itemWidth is 0.
	 */
	public final void setItemsFixed(String[] labels, int itemWidth, TabSelectListener listener) {
		if (labels == null || labels.length <= 0)
			{ return; }
		if (this.items != null) {
	    	// release items
			for (int i = 0; i < this.items.length; i++) {
				removeChild(this.items[i]);
				this.items[i].dispose();
				this.items[i] = null;
			}
		}
		int x = 0;
	    int y = 0;
	    this.stretch = false;
	    this.spacing = 0;
	    this.items = new ClickableView[labels.length];
	    this.width = itemWidth;
	    for (int i = 0; i < this.items.length; i++) {
	    	this.items[i] = new ClickableView(i, 0, 0);
	    	if (this.normalBackground > 0)
	    		{ this.items[i].setFrameResizing(this.normalBackground); }
            if (this.selectedBackground > 0)
	        	{ this.items[i].setSecondaryResizing(this.selectedBackground); }
	    	if (this.leftIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(this.leftIconId, (byte) 4); }
	    	if (this.rightIconId > 0)
	    		{ this.edgeEffect = true; this.items[i].setFrameAt(this.rightIconId, (byte) 5); }
	    	this.items[i].setCaption(labels[i]);
	    	this.items[i].setLineHeight(this.fontSize);
	    	this.items[i].setTextColor(this.textColor);
	    	this.items[i].setMarginLeft(this.marginLeft);
	    	this.items[i].setMarginTop(this.marginTop);
	    	this.items[i].setFocusColor(this.selectedTextColor);
	    	this.items[i].setMarginRight(this.marginRight);
	        this.items[i].setShadowColor(this.shadowColor);
	    	this.items[i].width = itemWidth;
	    	if (this.horizontal) {
	    		this.items[i].x = x;
	    	} else {
	    		this.items[i].y = y;
	    	}
	    	if (this.horizontal) {
	    		x += this.items[i].width + this.spacing;
	    		y = this.items[0].height;
	    	} else {
	    		x = this.items[0].width;
	    		y += this.items[i].height + this.spacing;
	    	}
	    	if (listener != null) {
	    		this.items[i].setClickListener(this.clickHandler);
	      		this.items[i].setTouchListener(this.touchHandler);
	        }
	    	addChild(this.items[i]);
    	}
    	if (this.horizontal) {
    		x += this.spacing;
    	} else {
    		y += this.spacing;
    	}
        this.tabListener = listener;
        this.selectedIndex = -1;
        changeSelection(0, false);
        // use total item bounds for tab strip bounds
        if (this.width == 0)
        	{ this.width = x; }
        if (this.height == 0)
        	{ this.height = y; }
	}
	
	/**
	 * Frame-sized layout that lays the itemIds animation over item 4; with fewer than five labels,
	 * no badge is made.
	 */
	public final void setItemsWithBadge(String[] labels, TabSelectListener listener) {
		layoutItems(labels, 0, false, listener, true, 4);
	}
	
	public final int getItemCount() {
		return (this.items == null) ? 0 : this.items.length;
	}
	
	/**
	 * Requires items to be set and index to lie within 0..items.length-1, since there is no bounds
	 * check. Selecting the current index does nothing, not even the listener call. The old tab is
	 * unhidden and its neighbours reset to state 0. Then the new tab is hidden and raised, and its
	 * neighbours are set to 4 and 5.
	 */
	protected final void changeSelection(int index, boolean doListener) {
		if (this.selectedIndex == index)
			{ return; }
		// The range check lets the first call run while selectedIndex is still -1.
		if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
			if (this.edgeEffect) {
				if (this.selectedIndex > 0)
					{ this.items[this.selectedIndex - 1].setState((byte) 0); }
				if (this.selectedIndex < this.items.length - 1)
					{ this.items[this.selectedIndex + 1].setState((byte) 0); }
			}
			this.items[this.selectedIndex].setHidden(false);
		}
		this.selectedIndex = index;
		this.items[this.selectedIndex].setHidden(true);
		bringChildToFront(this.items[this.selectedIndex]);
		if (this.edgeEffect) {
			if (index > 0)
				{ this.items[index - 1].setState((byte) 4); }
			if (index < this.items.length - 1)
				{ this.items[index + 1].setState((byte) 5); }
		}
		// The listener runs last, after all visual state is updated, so it sees the new
		// selectedIndex.
		if (doListener && this.tabListener != null)
			{ this.tabListener.onTabSelected(this.selectedIndex); }
	}
	
	public final int getSelectedIndex()
		{ return this.selectedIndex; }
	
	/**
	 * Unlike selectTab, this always notifies the listener when the index changes.
	 */
	public final void setSelectedIndex(int index)
		{ changeSelection(index, true); }
	
	/**
	 * Sends the current index again, even if it has not changed.
	 */
	public final void notifySelection() {
		if (this.tabListener != null) {
			this.tabListener.onTabSelected(this.selectedIndex);
		}
	}
	
	/**
	 * Packs the active items end to end, so inactive ones leave no gap, then sets the strip size
	 * to the total, trailing spacing included. Example: three items of width 40, spacing 2 and the
	 * middle one inactive give x = 0 and 42, and a width of 84. The cross size comes from item 0
	 * even if it is inactive, and items must be non-null.
	 */
	public final void relayout() {
		int x = 0;
	    int y = 0;
	    for (int i = 0; i < this.items.length; i++) {
	    	if (!this.items[i].isActive())
	    		{ continue; }
	    	if (this.horizontal) {
	    		this.items[i].x = x;
	    	} else {
	    		this.items[i].y = y;
	    	}
	    	if (this.horizontal) {
	    		x += this.items[i].width + this.spacing;
	    		y = this.items[0].height;
	    	} else {
	    		x = this.items[0].width;
	    		y += this.items[i].height + this.spacing;
	    	}
	    }
	    this.width = x;
	    this.height = y;
	}
}
