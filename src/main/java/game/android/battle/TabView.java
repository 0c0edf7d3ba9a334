/*
 * TabView is a clickable row that shows a tab's label text and draws two cached images at its
 * right edge. The constructor loads both images from the tab's slot, but only when a tab is given.
 * onUpdate releases them, and after that drawBackground skips them.
 */
package game.android.battle;

import android.graphics.Canvas;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;

public final class TabView extends ClickableView {
	private Tab tab;
	private CachedImage leftIcon, rightIcon;
	
	public TabView(Tab tab, int id) {
		super(id, 0, 0);
		this.tab = tab;
		
		setHeight(Layout.rowHeight);
		setBgColor(-8643043);
		setTextColor(-1);
		
		setLineHeight(Layout.textSize);
		setAlignment(33);
		
		if(tab != null) {
			leftIcon = CachedImage.fromResource(Tab.iconIds[this.tab.slot]);
			rightIcon = CachedImage.fromResource(Tab.labelIds[this.tab.slot]);
			setPlainText(tab.label);
			setPadding(Layout.gap, 0, 0, 0);
		}
	}
	
	@Override
	public final void onUpdate() {
		super.onUpdate();
		// release the cached images held by this tab
		if(leftIcon != null) {
			// Nulling each reference after release keeps drawBackground from drawing a released
			// image.
			leftIcon.release();
			leftIcon = null;
		}
		if(rightIcon != null) {
			rightIcon.release();
			rightIcon = null;
		}
	}
	
	@Override
	public final void drawBackground(Canvas canvas) {
		
		super.drawBackground(canvas);	    
		
		// Drawing starts at the right margin and the vertical center. With width 200, margin 10,
		// image width 60 and gap 5, the label image sits at x 190 and the icon at 190 - (60 - 20)
		// = 150.
		int padding_x = width - Layout.margin;
		int padding_y = height >> 1;
		
		// label image drawn right-aligned, icon placed to its left
		if(rightIcon != null) {
			rightIcon.drawAligned(
					canvas, padding_x, padding_y, 34, ScreenMetrics.paint);			
			padding_x -= rightIcon.getWidth() - (Layout.gap << 2);
		}
		
		if(leftIcon != null) {
			leftIcon.drawAligned(
					canvas, padding_x, padding_y, 34, ScreenMetrics.paint);
		}
	}
}
