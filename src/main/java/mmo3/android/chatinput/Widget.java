/*
 * Base UI element with a position relative to its parent container, a size, and flags for
 * activity, input acceptance, selection and visibility. Touch input is buffered rather than
 * handled at once. queueEvent and queueEventWithData store events while the widget is active and
 * accepting, and dispatchEvents later drains them in arrival order into onEvent, then calls
 * afterEvents. draw runs drawBackground and then drawContent. Absolute coordinates come from
 * adding offsets up the parent chain.
 */
package mmo3.android.chatinput;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Vector;

import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;

public class Widget
{
	public int					x, y, width, height;
	public ContainerWidget		parent;

	public Object						tag;
	/**
	 * zOrder and layer default to -1 and change only through the constructor and setZOrder.
	 */
	public int					zOrder		= -1;
	public int					layer		= -1;
	protected boolean			active		= true;
	protected boolean			accepting	= true;

	public boolean				selected	= false;
	public boolean				hidden		= false;
	public boolean				clickable	= true;
	protected boolean			visible		= true;

	/**
	 * Holds Object arrays of either [dx, event] or [dx, event, mappedID]; created on the first
	 * queued event.
	 */
	protected Vector	pendingEvents;

	public Widget( int zOrder, int layer ){
		pendingEvents = null;
		this.zOrder = zOrder;
		this.layer = layer;
	}

	public void setZOrder( int zOrder ){
		this.zOrder = zOrder;
	}

	/**
	 * Multiplies the current size by the screen scale for a density. With bothAxes, the smaller
	 * axis factor is used for both, so proportions stay; otherwise each axis scales on its own.
	 * For example, 100x50 with factors 2 and 1.5 gives 150x75 uniformly and 200x75 per axis.
	 */
	public final void setScaleWithDensity( int dp, boolean bothAxes ){
		if( bothAxes ){
			final float scale = ScreenMetrics.getMinScale(dp);
			width = Math.round(width * scale);
			height = Math.round(height * scale);
		}else{
			width = Math.round(width * ScreenMetrics.getScaleX(dp));
			height = Math.round(height * ScreenMetrics.getScaleY(dp));
		}
	}

	public void onEvent( int dx, MotionEvent event, int mappedID ){}

	/**
	 * Fills the position array with the absolute x and y position of this widget.
	 *
	 * @param dst an array that should contain at least two elements.
	 */
	public final void fillAbsolutePosition( int[] dst ){
		dst[ 0 ] = x;
		dst[ 1 ] = y;
		ContainerWidget p = parent;
		while( p != null ){
			dst[ 0 ] += p.x;
			dst[ 1 ] += p.y;
			p = p.parent;
		}
	}

	/**
	 * Returns an array containing the absolute x and y position of this widget.
	 * 
	 * @return an array of signed integers where the first element is the absolute x position, and the second element is the absolute y position.
	 */
	public final int[] getAbsolutePosition(){
		final int[] displayCoord = { this.x, this.y };
		ContainerWidget parent = this.parent;
		while( parent != null ){
			displayCoord[ 0 ] = displayCoord[ 0 ] + parent.x;
			displayCoord[ 1 ] = displayCoord[ 1 ] + parent.y;
			parent = parent.parent;
		}
		return displayCoord;
	}

	/**
	 * Returns false without storing anything when the widget is inactive or not accepting, so a
	 * disabled widget drops input instead of buffering it.
	 */
	public final boolean queueEvent( int dx, MotionEvent event ){
		if( !active || !accepting ) return false;
		if( pendingEvents == null ) pendingEvents = new Vector();
		pendingEvents.add(new Object[] { Integer.valueOf(dx), event });
		return true;
	}

	public final boolean queueEventWithData( int dx, MotionEvent event, int mappedID ){
		if( !active || !accepting ) return false;
		if( pendingEvents == null ) pendingEvents = new Vector();
		pendingEvents.add(new Object[] { Integer.valueOf(dx), event, Integer.valueOf(mappedID) });
		return true;
	}

	public void onUpdate(){}

	public void afterEvents(){}

	/**
	 * The length of each entry decides the call: two items pass mappedID 0. Three items pass the
	 * stored Integer, or the first element of an int[], or 0 if that array is null. afterEvents
	 * runs even when nothing was queued, so subclasses such as AnimatedView use it as a per-tick
	 * hook.
	 */
	public void dispatchEvents(){
		if( pendingEvents != null && !pendingEvents.isEmpty() ){
			while( true ){
				final Object[] dxEvent = (Object[])pendingEvents.remove(0);
				// A null entry also stops draining and leaves any later entries for the next call.
				if( dxEvent == null ) break;
				if( dxEvent.length == 2 ){
					onEvent( ((Integer)dxEvent[ 0 ]).intValue(), (MotionEvent)dxEvent[ 1 ], 0);
				}else{
					if( dxEvent[ 2 ] instanceof int[] ){
						final int dx1 = ((Integer)dxEvent[ 0 ]).intValue();
						final MotionEvent event1 = (MotionEvent)dxEvent[ 1 ];
						final int[] int1 = (int[])dxEvent[ 2 ];
						if( int1 != null ){
							onEvent( dx1, event1, int1[ 0 ]);
						}else{
							onEvent( dx1, event1, 0);
						}
					}else{
						onEvent( ((Integer)dxEvent[ 0 ]).intValue(), (MotionEvent)dxEvent[ 1 ], ((Integer)dxEvent[ 2 ]).intValue());
					}
				}
				if( pendingEvents.isEmpty() ) break;
			}
		}
		afterEvents();
	}

	public void setWidth( int width ){
		this.width = width;
	}

	public void setHeight( int height ){
		this.height = height;
	}

	public void draw( Canvas c ){
		drawBackground(c);
		drawContent(c);
	}

	public void drawBackground( Canvas c ){}

	public void drawContent( Canvas c ){}

	public final void setAccepting( boolean accepting ){
		this.accepting = accepting;
	}

	public void setSelected( boolean selected ){
		this.selected = selected;
	}

	public Widget findChildAt( int cx, int cy ){
		return this;
	}

	public Widget findChild( int cx, int cy ){
		return this;
	}

	public void setHidden( boolean hidden ){
		this.hidden = hidden;
	}

	public void setActive( boolean active ){
		this.active = active;
	}

	public void setVisible( boolean visible ){
		this.visible = visible;
	}

	public final boolean isActive(){
		return active;
	}

	public final boolean isAccepting(){
		return accepting;
	}

	public final boolean isVisibleNow(){
		return visible;
	}

	/**
	 * Deactivating first stops further events from queueing; onUpdate then runs, which is where
	 * subclasses release their images.
	 */
	public void dispose(){
		active = false;
		onUpdate();
	}

	/**
	 * Edges are inclusive: a 10-wide widget at x=5 contains x from 5 to 15. The coordinates are
	 * relative to the parent.
	 */
	public final boolean contains( int x, int y ){
		return x >= this.x && y >= this.y && x <= this.x + width && y <= this.y + height;
	}

	/**
	 * Same test as contains, but against the absolute position.
	 */
	public final boolean hitTestAbsolute( int x, int y ){
		final int[] abs = getAbsolutePosition();
		return x >= abs[ 0 ] && y >= abs[ 1 ] && x <= abs[ 0 ] + width && y <= abs[ 1 ] + height;
	}
}
