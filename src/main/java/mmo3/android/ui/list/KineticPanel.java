package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.Widget;

/** Larger {@link TouchDispatcher} friendly {@link Widget} that handles scrolling vertical views, lists or otherwise. */
public class KineticPanel extends ImageWidget {
	protected StateListener listener;

    private int maxPulse;
    
    /** <code>true</code> for the public constructor. <code>false</code> indicates that a {@link KineticPanel} 
     * doesn't need blinking arrows. */
    private boolean animated;

	/** Pixels moved per frame while auto scrolling towards {@link #targetOffset targetOffset}. */
	protected final int scrollStep = Layout.autoScrollStep;

	/** Amount by which {@link #velocity velocity} is reduced each frame. */
	protected final int friction = Math.min(Layout.baseStep, Layout.maxFriction);
	
	private ClickableView topMarker = null, bottomMarker = null;
	
	/** Whether the {@link #content content} accepted touches before it was added. If so, 
	 * touch-down events are forwarded to the child under the finger. */
	private boolean scrollable = false;
	
	/** Array of values, in the order left, top, right, bottom. */
	protected int[] padding = new int[4];

	protected Widget content = null;
	protected Widget touched = null;
	protected boolean dragging = false;
	
	/** Clipping offset, aka scroll offset. Can be set from {@link #reset() reset} or {@link #setScrollOffset(int) setScrollOffset}. */
	protected int scrollOffset = 0;
	
	/** Target offset for {@link #updateScroll() updateScroll} auto scrolling. Set when a scroll arrow is clicked. 
	 * {@link Integer#MAX_VALUE} when there is no target. */
	protected int targetOffset = Integer.MAX_VALUE;
	
	/** Set while a drag scrolls the {@link #content content}. */
	protected boolean overflowing = false;

	/** Bounce offset of the scroll arrows. */
	private int pulse = 0;

	/** {@link #pulse} direction, either -1 or 1. {@link #updateScroll() updateScroll} sets the direction
	 * depending on whether {@link #pulse pulse} is at a max or min. */
	private int pulseDirection = -1;
	
	/** Used for kinetic scrolling. Initialized to 0. 
	 * Modified by {@link #computeVelocity(MotionEvent, int) computeVelocity}, {@link #fling() fling}, 
	 * {@link #reset() reset} and {@link #updateScroll() updateScroll}. */
	protected int velocity = 0;

	/** Whether the {@link StateListener} has already been told that a drag reached the end of the content. */
	protected boolean notified = false;

	/**
	 * Scrolls one page when the top or bottom arrow is clicked.
	 */
	private ClickListener scrollCallback;
	
	/**
	 * Set after delegating, so setContent never creates arrows for panels built this way.
	 */
	protected KineticPanel(int x, int y, int width, int height) {
		this(x, y, width, height, (byte) 0);
		animated = false;
	}
	public KineticPanel(int x, int y, int width, int height, byte consume) {
		super(-1, 11006, x, y, width, height);
		animated = true;
		
		scrollCallback = new PanelScrollListener(this);
		{
			accepting = true;
			clickable	= true;
		}
	}
	
	/** The object returned by this method is the same one passed to {@link #setContent(Widget) setContent} after {@link #setContent(Widget) setContent} has been called. */
	public final Widget getContent() {
		return content;
	}
	
	public final boolean isScrollable() {
		// True when the content fits the padded height or sits at or beyond the bottom limit.
		// False without content.
		if (content != null && (height - padding[1] - padding[3] >= content.height || scrollOffset <= height - content.height - padding[1] - padding[3])) {
			return true;
		}
		return false;
	}
	
	public final int getScrollOffset() {
		return scrollOffset;
	}
	
	/**
	 * Handles touch down (0), touch up (1) and touch motion (2) events.
	 */
	@Override
	public final void onEvent(int eventType, MotionEvent event, int event2) {
		switch(eventType) {
			case 0:
				int[] touch = TouchDispatcher.getStartPosition(event2);
				// Content is enabled only for the hit test. A result of this means no child was
				// hit.
				if (scrollable) {
					content.setAccepting(true);
					Widget found = findChildAt(touch[0], touch[1]);
					if (found != this) {
						touched = found;
						touched.onEvent(0, event, event2);
						// prevent dispatching touch motion events to the content
						content.setAccepting(false);
						return;
					}
					content.setAccepting(false);
				}
				overflowing = false;
				// prevent auto scrolling during touch events
				targetOffset = Integer.MAX_VALUE;
				return;
				
			case 2:
				if (content != null) {
					onDrag(event, event2);
				}
				return;
				
			case 1:
				dragging = false;
				if (content != null) {
					// Velocity is taken only if this drag scrolled. Notified is cleared so the
					// next drag to the end reports true again.
					if (overflowing) {
						overflowing = false;
						notified = false;
						computeVelocity(event, event2);
					}
					if (touched != null) {
						touched.onEvent(1, event, event2);
						touched = null;
					} else {
						// A tap that hit no child resets the offset when the content fits.
						updateClipRect();
					}
				}
				return;
		}
	}
	
	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		// This save is popped in drawContent. Each drawBackground must be paired with drawContent
		// or the canvas stack grows.
		canvas.clipRect(0, 0, width, height);
	}
	
	/** Forwards a move to the touched child and scrolls the content by the move's delta. */
	protected void onDrag(MotionEvent e, int pointerIndex) {
		int[] touch = TouchDispatcher.getCurrentPosition(pointerIndex);
		// if an object is currently being dragged,
		// forward the motion event to it
		if (touched != null && touched.clickable) {
			int[] position = touched.getAbsolutePosition();
			// a button still under the finger keeps the event for itself
			if (!dragging && Layout.isInside(position[0],  position[1], touched.width, touched.height, touch[0], touch[1]) && touched instanceof ClickableView) {
				touched.onEvent(2, e, pointerIndex);
				return;
			}
			touched.onEvent(2, e, pointerIndex);
			dragging = true;
		}
		if (content.height <= height - padding[1] - padding[3]) {
			scrollOffset = 0;
		} else {
			overflowing = true;
			// Y delta since the previous event. A positive value moves the content down.
			int offset = touch[1] - TouchDispatcher.getPreviousPosition(pointerIndex)[1];
			if (scrollOffset + offset > 0) {
				scrollOffset = 0;
			} else if (scrollOffset + offset < height - content.height - padding[1] - padding[3]) {
				scrollOffset = height - content.height - padding[1] - padding[3];
				if (listener != null) {
					// The listener gets true the first time a drag hits the bottom, and false on
					// later moves there.
					listener.onStateChanged(!notified);
					notified = true;
				}
			} else {
				scrollOffset += offset;
			}
		}
	}
	
	public final void setListener(StateListener listener) {
		this.listener = listener;
	}

	/** Calls updateScroll(), then updates {@link #topMarker topMarker} and {@link #bottomMarker bottomMarker}. */
	@Override
	public final void afterEvents() {
		// if smooth scrolling or kinetic scrolling, update scrollOffset
		updateScroll();
		// Panels built by the protected constructor have no arrows.
		if (topMarker == null || bottomMarker == null) {
			return;
		}
		if (topMarker != null && bottomMarker != null) {
			if (content != null && content.height > height - padding[1] - padding[3]) {
				if (scrollOffset >= 0) {
					/* Make the graphic used for 'full scroll up' invisible */
					topMarker.setVisible(false);
				} else {
					/* Make the graphic used for 'full scroll up' visible, if invisible */
					topMarker.setVisible(true);
				}
	
				if (scrollOffset <= height - content.height - padding[1] - padding[3]) {
					/* Make the graphic used for 'full scroll down' invisible */
					bottomMarker.setVisible(false);
				} else {
					bottomMarker.setVisible(true);
				}
			} else {
				topMarker.setVisible(false);
	
				/* Make the graphic used for 'full scroll down' invisible */
				bottomMarker.setVisible(false);
			}
			// An arrow takes taps only while it shows, so a hidden one leaves the rows under it.
			topMarker.setAccepting(topMarker.isVisibleNow());
			bottomMarker.setAccepting(bottomMarker.isVisibleNow());
		}
	}
	
	@Override
	public final void setWidth(int width) {
		super.setWidth(width);
		if (topMarker != null) {
			topMarker.x = width - topMarker.width;
		}
		if (bottomMarker != null) {
			bottomMarker.x = width - bottomMarker.width;
		}
	}

	@Override
	public final void drawContent(Canvas canvas) {
		canvas.restore();
	}
	
	/** Computes the flick velocity from the last move of the pointer. */
	protected void computeVelocity(MotionEvent ev, int pointerIndex) {
		velocity = TouchDispatcher.getPointerPosition(ev, pointerIndex)[1] - TouchDispatcher.getPreviousPosition(pointerIndex)[1];
		
		// cap the maximum flick velocity
		if (velocity > ScreenMetrics.offsetY >> 1) {
			velocity = ScreenMetrics.offsetY >> 1;
		} else if (velocity < -ScreenMetrics.offsetY >> 1) {
			velocity = -ScreenMetrics.offsetY >> 1;
		}
	}

	protected void updateClipRect() {
		// reset scrollOffset
		if (content.height <= height - padding[1] - padding[3]) {
			scrollOffset = 0;
		}
	}
	
	@Override
	public final void setHeight(int height) {
		super.setHeight(height);
		if (bottomMarker != null) {
			bottomMarker.y = height - bottomMarker.height;
		}
	}
	
	public final void setScrollOffset(int offset) {
		scrollOffset = offset;
		clampScroll();
	}
	
	public final void setContent(Widget content) {
		this.content = content;
		// Remembers whether the content took touches so touch-downs can be forwarded. It is then
		// disabled so moves reach the panel.
		scrollable = this.content.isAccepting();
		this.content.setAccepting(false);
		addChildToFront(this.content);
		if (animated) {
			if (topMarker == null) {
				// Arrows are created together, once, and only when animated. Id 1 is up;
				// PanelScrollListener treats any other id as down.
				topMarker = new ClickableView(1, width, 0);
				topMarker.setFrame(R.drawable.icon49, (byte) 3);
				topMarker.resizeToFrame();
				topMarker.x -= topMarker.width;
				topMarker.setClickListener(scrollCallback);
				addChild(topMarker);
				// Pulse range is three quarters of the arrow height, e.g. 32 px gives 24.
				maxPulse = (topMarker.height * 3) >> 2;
				topMarker.setVisible(false);
			}

			if (bottomMarker == null) {
				bottomMarker = new ClickableView(2, width - padding[2], height - padding[3]);
				bottomMarker.setFrameResizing(R.drawable.icon49);
				bottomMarker.resizeToFrame();
				bottomMarker.x -= bottomMarker.width;
				bottomMarker.y -= bottomMarker.height;
				bottomMarker.setClickListener(scrollCallback);
				addChild(bottomMarker);
				bottomMarker.setVisible(false);
			}
		}
	}
	
	/** Sets {@link #content content} y offset, {@link #scrollOffset scrollOffset} and {@link #velocity velocity} to 0. */
	public void reset() {
		if (content != null) {
			content.y = 0;
		}
		scrollOffset = 0;
		velocity = 0;
	}

	/**
	 * Resets the {@link #content content} y offset and, if the content is taller than the visible area,
	 * starts a fling by a quarter of its height. Without content, {@link #scrollOffset scrollOffset} is reset.
	 */
	public void fling() {
		if (content != null) {
			content.y = 0;
			if (content.height > height - padding[1] - padding[3]) {
				// Starts an upward fling of a quarter of the content height. Content 800 gives
				// -200 before friction.
				velocity = -(content.height >> 2);
			}
		} else {
			scrollOffset = 0;
		}
	}
	
	/** Clamps {@link #scrollOffset} between the bottom of the content and 0. */
	public void clampScroll() {
		// The range is 0 down to height - content.height - top - bottom padding. Example: height
		// 400, padding 10 and 10, content 1000 gives -620.
		if (content != null && content.height > height - padding[1] - padding[3]) {
			if (scrollOffset > 0) {
				scrollOffset = 0;
				return;
			}
			if (scrollOffset < height - content.height - padding[1] - padding[3]) {
				scrollOffset = height - content.height - padding[1] - padding[3];
			}
		} else {
			scrollOffset = 0;
		}
	}
	
	/** Helper method used to consolidate scrolling, content translating. */
	protected void updateScroll() {
		// A pending target wins over velocity. It moves scrollStep per frame without overshoot and
		// is cleared one frame after arrival.
		if (targetOffset != Integer.MAX_VALUE) {
			velocity = 0;
			if (scrollOffset != targetOffset) {
				if (targetOffset - scrollOffset > 0) {
					if ( (scrollOffset += scrollStep) > targetOffset ) {
						scrollOffset = targetOffset;
					}
				} else {
					if ( (scrollOffset -= scrollStep) < targetOffset ) {
						scrollOffset = targetOffset;
					}	
				}
			} else {
				targetOffset = Integer.MAX_VALUE;
			}
			
		} else if (velocity != 0) {
			// A fling stops at either edge. Otherwise friction shrinks it toward zero, e.g. 10
			// with friction 3 goes 7, 4, 1, 0.
			scrollOffset += velocity;
			if (scrollOffset > 0) {
				scrollOffset = velocity = 0;
			} else if (scrollOffset < height - content.height - padding[1] - padding[3]) {
				scrollOffset = height - content.height - padding[1] - padding[3];
				velocity = 0;
			}
			
			if (velocity > 0) {
				if ( (velocity -= friction) < 0 ) {
					velocity = 0;
				}
				
			} else if (velocity < 0) {
				if ( (velocity += friction) > 0 ) {
					velocity = 0;
				}
			}
		}
		
		if (content != null) {
			content.y = scrollOffset;
		}
		
		// Both arrows are created in the same setContent call, so checking either is enough.
		if (topMarker != null || bottomMarker != null) {
			// Pulse bounces between 0 and maxPulse by one pixel per frame.
			if (pulse >= maxPulse) {
				pulseDirection = -1;
			} else if (pulse <= 0) {
				pulseDirection = 1;
			}
			pulse += pulseDirection;
			
			topMarker.y = pulse;
			bottomMarker.y = height - bottomMarker.height - pulse - padding[1] - padding[3];
		}
	}
}
