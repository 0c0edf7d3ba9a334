/*
 * Scrolls one content child horizontally. scrollOffset, copied into content.x, runs from 0 down to
 * the width minus the content width minus the left and right padding. A drag moves the offset by
 * the pointer's x delta, and after release updateScroll adds velocity, which friction decays.
 * scrollForward, scrollBackward and fling set targetOffset instead, and updateScroll steps toward
 * it by scrollStep, with Integer.MAX_VALUE meaning no target. The listener hears when the far end
 * is reached.
 */
package mmo3.android.ui.list;

import android.view.MotionEvent;

import mmo3.android.archive.Layout;
import mmo3.android.screen.TouchDispatcher;

public final class ScrollContainer extends KineticPanel {
	public ScrollContainer(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
	@Override
	protected final void onDrag(MotionEvent pointer, int id) {
	    int[] pos = TouchDispatcher.getCurrentPosition(id);
	    
        // Once the pointer leaves the child, or a drag is already under way, the child still gets
        // the event but dragging is set so the panel scrolls.
        if (touched != null && touched.clickable) {
            int[] abs = touched.getAbsolutePosition();

            // A press still inside a clickable child is handed to it without scrolling
            if (!dragging && Layout.isInside(abs[0], abs[1], touched.width, touched.height, pos[0], pos[1]) && touched instanceof ClickableView) {
                touched.onEvent(2, pointer, id);

                return;
            }

            touched.onEvent(2, pointer, id);
            dragging = true;
        }

        // Content no wider than the inner width cannot scroll.
        if (content.width <= width - padding[0] - padding[2]) {
	        scrollOffset = 0;
	        
	        return;
	    }
	    
	    overflowing = true;
	    
	    int delta = pos[0] - TouchDispatcher.getPreviousPosition(id)[0];
	    
	    // Example: width 300, padding 10 on each side, content 500 gives a limit of -220. An
	    // offset of -200 with delta -30 clamps to -220 and notifies the listener.
	    if (scrollOffset + delta > 0) {
	        scrollOffset = 0;
	    } else if (scrollOffset + delta < width - content.width - padding[0] - padding[2]) {
	        scrollOffset = width - content.width - padding[0] - padding[2];
	        
	        if (listener != null) {
	            // Passes true only on the first end hit while notified is false; later hits pass
	            // false, since nothing here resets notified.
	            listener.onStateChanged(!notified);
	            notified = true;
	        }
	    } else {
	        scrollOffset += delta;
	    }
	}
	
	@Override
	protected final void computeVelocity(MotionEvent pointer, int id) {
	    // Velocity is the last x movement, in pixels per update.
	    int[] pos = TouchDispatcher.getPointerPosition(pointer, id);
	    velocity = pos[0] - TouchDispatcher.getPreviousPosition(id)[0];
	}
	@Override
	protected final void updateClipRect() {
	    if (content.width <= width - padding[0] - padding[2]) {
	        scrollOffset = 0;
	    }
	}
	/**
	 * Moves one inner width toward offset 0, adding to any pending target, and clamps at 0.
	 * Example: offset -220 with inner width 280 targets 60, clamped to 0. Content exactly as wide
	 * as the inner area still sets a target.
	 */
	public final void scrollForward() {
        if (content == null) {
            return;
        }
        
        if (content.width < width - padding[0] - padding[2]) {
            return;
        }
	   
	    if (targetOffset != Integer.MAX_VALUE) {
	        targetOffset += width - padding[0] - padding[2];
	    } else {
	        targetOffset = scrollOffset + width - padding[0] - padding[2]; 
	    }
	   
	    if (targetOffset > 0) {
	        targetOffset = 0;
	    }
	}
	/**
	 * Moves one page toward the far end; each clamp there calls the listener with true.
	 */
	public final void scrollBackward() {
        if (content == null) {
            return;
        }
        
        if (content.width < width - padding[0] - padding[2]) {
            return;
        }
	   
	    if (targetOffset != Integer.MAX_VALUE) {
	        targetOffset -= width - padding[0] - padding[2];
	    } else {
	        targetOffset = scrollOffset - (width - padding[0] - padding[2]);
	    }
	   
	    if (targetOffset < width - content.width - padding[0] - padding[2]) {
	        targetOffset = width - content.width - padding[0] - padding[2];
	        
	        if (listener != null) {
	            listener.onStateChanged(true);
	        }
	    }
	}
	@Override
	public final void reset() {
	    if (content != null) {
	        content.x = 0;
	    }
	    
	    scrollOffset = 0;
	}
	@Override
	public final void fling() {
	    if (content != null) {
	        content.x = 0;
	        
	        if (content.width > width - padding[0] - padding[2]) {
	            targetOffset = width - content.width - padding[0] - padding[2];
	        }
	    } else {
	        scrollOffset = 0;
	    }
	}
    @Override
    public final void clampScroll() {
        if (content != null && content.width > width - padding[0] - padding[2]) {
            if (scrollOffset > 0) {
                scrollOffset = 0;
            } else if (scrollOffset < width - content.width - padding[0] - padding[2]) {
                scrollOffset = width - content.width - padding[0] - padding[2];
            }
        } else {
            scrollOffset = 0;
        }
    }
	
	@Override
	protected final void updateScroll() {
	    if (targetOffset != Integer.MAX_VALUE) {
	        velocity = 0;
	        
	        if (scrollOffset != targetOffset) {
	            if (targetOffset - scrollOffset > 0) {
	                scrollOffset += scrollStep;
	                if (scrollOffset > targetOffset) scrollOffset = targetOffset;   
	            } else {
	                scrollOffset -= scrollStep;
	                if (scrollOffset < targetOffset) scrollOffset = targetOffset;
	            }
	        } else {
	            targetOffset = Integer.MAX_VALUE;
	        }
	    } else if (velocity != 0) {
	        scrollOffset += velocity;
	                
	        if (scrollOffset > 0) {
	            scrollOffset = 0;
	            velocity = 0;
	        } else if (scrollOffset < width - content.width - padding[0] - padding[2]) {
	            scrollOffset = width - content.width - padding[0] - padding[2];
	            velocity = 0;
	        }
	            
	        if (velocity > 0) {
	            velocity -= friction;
	                    
	            if (velocity < 0) velocity = 0;
	        } else if (velocity < 0) {
	            velocity += friction;
	                    
	            if (velocity > 0) velocity = 0;
	        }
	    }
	    
	    // Mirrors the offset into the child's position on every update.
	    if (content != null) {
	        content.x = scrollOffset;
	    }
	}
}
