/*
 * Groups child widgets into one layer whose child positions are relative to the container. The
 * children list order is the draw order, so the first child is drawn first, and hit tests walk the
 * same list backwards. show registers the container with TouchDispatcher. Each dispatchEvents call
 * forwards to the children, runs any action queued by requestRefresh, and steps an edge-reveal
 * clip. draw applies that reveal clip and an optional bounds clip, then draws the background, each
 * active visible child translated to its offset, and finally the content. A blocking state
 * listener vetoes dispose; otherwise dispose unregisters the container, disposes all children and
 * notifies the listeners.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.Widget;

public class ContainerWidget extends Widget {
	/**
	 * Created lazily on the first add, so every reader checks for null first; it holds Widget
	 * entries in draw order.
	 */
	protected List children = null;
	/**
	 * Read by dispose: a blocking listener vetoes disposal, otherwise its onEnd runs after the
	 * children are gone.
	 */
	protected StateListener2 stateListener = null;
	/**
	 * Run by handleAction; when it is null, handleAction disposes the container instead.
	 */
	protected ActionHandler actionHandler = null;
	public boolean enabled = false;
	protected String label = null;
	/**
	 * When true, draw also clips to the container's own box, 0..width by 0..height.
	 */
	protected boolean clipEnabled = false;
	/**
	 * clipMode stays set and drives the stepping in dispatchEvents; clipState is the non-zero flag
	 * that draw checks, and it is cleared once a reveal completes.
	 */
	protected byte clipMode = 0;
	protected byte clipState = 0;
	/**
	 * Holds left, top, right and bottom in local coordinates; allocated lazily by updateClipRect
	 * or dispatchEvents.
	 */
	private int[] clipRect = null;
	/**
	 * Set by requestRefresh and consumed by the next dispatchEvents.
	 */
	protected boolean pendingRefresh = false;
	private FinishListener finishListener;
	private DestroyListener destroyListener;

	public ContainerWidget(int zOrder) {
		this(-1, zOrder);
	}

	public ContainerWidget(int zOrder, int x, int y, int width, int height) {
		this(zOrder, x, y, width, height, (byte) 0);
	}

	public ContainerWidget(int dock, int zOrder) {
		this(dock, zOrder, (byte) 0);
	}

	/**
	 * The trailing byte only keeps this private overload distinct; the container starts at 0,0 and
	 * covers the full screen size taken from ScreenMetrics.
	 */
	private ContainerWidget(int dock, int zOrder, byte unused) {
		super(dock, zOrder);
		this.accepting = true;
		this.y = 0;
		this.x = 0;
		this.width = ScreenMetrics.screenWidth;
		this.height = ScreenMetrics.screenHeight;
	}

	/**
	 * Uses explicit bounds, with dock fixed at -1.
	 */
	private ContainerWidget(int zOrder, int px, int py, int w, int h, byte unused) {
		super(-1, zOrder);
		this.accepting = true;
		this.x = px;
		this.y = py;
		this.width = w;
		this.height = h;
	}

	// Clip modes 1-4 reveal the container from its left, top, right and bottom edge.
	private void updateClipRect() {
		// Each case resets the rectangle to a zero-thickness strip on the starting edge and reuses
		// the array when one exists; mode 1 with height 300 gives {0,0,0,300}. Any other mode
		// leaves clipRect unchanged.
		switch (this.clipMode) {
		case (byte) 1:
			if (this.clipRect == null)
				this.clipRect = new int[] { 0, 0, 0, this.height };
			else
				this.clipRect[2] = this.clipRect[1] = this.clipRect[0] = 0;
			this.clipRect[3] = this.height;
			break;
		case (byte) 2:
			if (this.clipRect == null)
				this.clipRect = new int[] { 0, 0, this.width, 0 };
			else
				this.clipRect[3] = this.clipRect[1] = this.clipRect[0] = 0;
			this.clipRect[2] = this.width;
			break;
		case (byte) 3:
			if (this.clipRect == null)
				this.clipRect = new int[] { this.width, 0, this.width,
						this.height };
			else {
				this.clipRect[0] = this.clipRect[2] = this.width;
				this.clipRect[1] = 0;
				this.clipRect[3] = this.height;
			}
			break;
		case (byte) 4:
			if (this.clipRect == null)
				this.clipRect = new int[] { 0, this.height, this.width,
						this.height };
			else {
				this.clipRect[0] = 0;
				this.clipRect[1] = this.clipRect[3] = this.height;
				this.clipRect[2] = this.width;
			}
			break;
		}
	}

	public final void setClipMode(byte mode) {
		// Setting clipState together with clipMode arms the reveal at once, and resetting the rect
		// restarts it from the edge.
		this.clipState = mode;
		this.clipMode = mode;
		updateClipRect();
	}

	public final void setStateData(Object data) {
		// Only a BaseStateListener can take data; any other listener, or no listener, ignores the
		// call.
		if (this.stateListener != null
				&& this.stateListener instanceof BaseStateListener)
			((BaseStateListener) this.stateListener).setData(data);
	}

	public final void setLabel(String s) {
		this.label = s;
	}

	public final void addChild(Widget w) {
		if (this.children == null)
			this.children = new ArrayList();
		w.parent = this;
		this.children.add(w);
	}

	public final void addChildAt(Widget w, int idx) {
		if (this.children == null) {
			this.children = new ArrayList();
			idx = 0;
		}
		w.parent = this;
		// The index is clamped to 0..size: with 3 children, 7 becomes 3 (an append) and -2 becomes
		// 0. A newly created list forces 0.
		if (idx < 0)
			idx = 0;
		else if (idx > (this.children.size()))
			idx = (this.children.size());
		this.children.add(idx, w);
	}

	public void setFinishListener(FinishListener l) {
		this.finishListener = l;
	}

	public void setDestroyListener(DestroyListener l) {
		this.destroyListener = l;
	}

	public final void setActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public final void setStateListener(StateListener2 listener) {
		this.stateListener = listener;
	}

	public final void addChildToFront(Widget w) {
		if (this.children == null)
			this.children = new ArrayList();
		w.parent = this;
		// Index 0 is drawn first and hit-tested last, so this child ends up beneath its siblings.
		this.children.add(0, w);
	}

	@Override
	public final void setActive(boolean active) {
		// Only a switch from inactive to active re-arms clipState from clipMode and resets the
		// rect, so each reactivation replays the reveal.
		if (!this.active && active) {
			this.clipState = this.clipMode;
			this.updateClipRect();
		}
		this.active = active;
	}

	@Override
	public final Widget findChild(int tx, int ty) {
		Widget ret = this;
		if (this.children != null) {
			// Children hold positions relative to this container, so the point is shifted into
			// local coordinates before testing and recursing.
			final int px = tx - this.x;
			final int py = ty - this.y;
			// Walks from the last child, the one drawn on top, and descends into the first active,
			// accepting child that contains the point; with no hit, the container itself is
			// returned.
			int i = this.children.size() - 1;
			while (i >= 0) {
				Widget c = (Widget) this.children.get(i);
				if (!c.isActive() || !c.isAccepting()
						|| !c.contains(px, py))
					i--;
				else
					return c.findChild(px, py);
			}
		}
		return ret;
	}

	@Override
	public void draw(Canvas canvas) {
		// Each clip is preceded by a save and undone by a matching restore at the end, in reverse
		// order, so neither clip reaches siblings or the parent.
		if (this.clipState != 0) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(this.clipRect[0], this.clipRect[1],
					this.clipRect[2], this.clipRect[3]);
		}
		if (this.clipEnabled) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(0.0f, 0.0f, this.width, this.height,
					Region.Op.INTERSECT);
		}
		drawBackground(canvas);
		long time1 = System.currentTimeMillis();
		if (this.children != null) {
			Iterator it = this.children.iterator();
			while (it.hasNext()) {
				Widget c = (Widget) it.next();
				// Translating by the child's offset lets the child draw in its own coordinates,
				// and the inverse translate restores the canvas for the next child; later children
				// overlap earlier ones.
				if (c.isActive() && c.isVisibleNow()) {
					canvas.translate(c.x, c.y);
					c.draw(canvas);
					canvas.translate(-(float) c.x, -(float) c.y);
				}
			}
		}
		long time2 = System.currentTimeMillis();
		// Content is drawn after the children, so it appears over them.
		drawContent(canvas);
		if (this.clipEnabled) canvas.restore();
		if (this.clipState != 0) canvas.restore();
	}

	public final void bringChildToFront(Widget c) {
		if (this.children != null && !this.children.isEmpty()
				&& this.children.contains(c)) {
			// Moving the child to the end makes it draw last and win hit tests.
			this.children.remove(c);
			this.children.add(c);
		}
	}

	public final void removeChild(Widget w) {
		// The parent is cleared only when the list actually held the widget.
		if (this.children != null && !this.children.isEmpty() && w != null
				&& this.children.remove(w))
			w.parent = null;
	}

	@Override
	public final Widget findChildAt(int px, int py) {
		Widget ret = this;
		if (this.children != null) {
			int i = this.children.size() - 1;
			while (i >= 0) {
				Widget c = (Widget) this.children.get(i);
				// Unlike findChild, the point is passed on unchanged and hitTestAbsolute does the
				// test, so no local shift happens here.
				if (!c.isActive() || !c.isAccepting()
						|| !c.hitTestAbsolute(px, py))
					i--;
				else
					return c.findChildAt(px, py);
			}
		}
		return ret;
	}

	@Override
	public final void dispatchEvents() {
		super.dispatchEvents();
		if (this.children != null) {
			int i = 0;
			// The size is re-read on every pass, and null entries are skipped.
			while (i < (this.children.size())) {
				Widget child = (Widget) this.children.get(i);
				if (child != null) child.dispatchEvents();
				i++;
			}
		}
		if (this.pendingRefresh) {
			// handleAction may dispose this container; the flag is cleared afterwards in either
			// case.
			handleAction();
			this.pendingRefresh = false;
		}
		// Steps the reveal once per call by a quarter of the width or height. Example, mode 1 with
		// width 200: the right edge goes 0, 50, 100, 150, 200; at 200, clipState drops to 0 so
		// draw stops clipping, and the edge resets to 0. clipMode stays set, so the rect keeps
		// stepping while clipState stays 0 until setClipMode or setActive re-arms it.
		if (this.clipMode != 0) {
			switch (this.clipMode) {
			case (byte) 1:
				if (this.clipRect == null) {
					this.clipRect = new int[] { 0, 0, 0, this.height };
				}
				this.clipRect[2] += (this.width >> 2);
				if (this.clipRect[2] >= this.width) {
					this.clipState = (byte) 0;
					this.clipRect[2] = 0;
				}
				break;
			case (byte) 2:
				if (this.clipRect == null) {
					this.clipRect = new int[] { 0, 0, this.width, 0 };
				}
				this.clipRect[3] += (this.height >> 2);
				if (this.clipRect[3] >= this.height) {
					this.clipState = (byte) 0;
					this.clipRect[3] = 0;
				}
				break;
			case (byte) 3:
				if (this.clipRect == null) {
					this.clipRect = new int[] { this.width, 0, this.width,
							this.height };
				}
				this.clipRect[0] -= (this.width >> 2);
				// Modes 3 and 4 move the left or top edge toward 0 instead, finish at or below 0,
				// and reset that edge to the far side.
				if (this.clipRect[0] <= 0) {
					this.clipState = (byte) 0;
					this.clipRect[0] = this.width;
				}
				break;
			case (byte) 4:
				if (this.clipRect == null) {
					this.clipRect = new int[] { 0, this.height, this.width,
							this.height };
				}
				this.clipRect[1] -= (this.height >> 2);
				if (this.clipRect[1] <= 0) {
					this.clipState = (byte) 0;
					this.clipRect[1] = this.height;
				}
				break;
			// An unknown mode simply ends the reveal.
			default:
				this.clipState = (byte) 0;
				break;
			}
		}
	}

	public final Widget getChildAt(int idx) {
		Widget ret = null;
		// Returns null for an empty list or an out-of-range index instead of throwing.
		if (this.children != null && !this.children.isEmpty() && idx >= 0
				&& idx < (this.children.size()))
			ret = (Widget) this.children.get(idx);
		return ret;
	}

	@Override
	public void dispose() {
		// A blocking state listener vetoes the whole disposal. Otherwise the order is: leave the
		// touch dispatcher, dispose the base widget, dispose all children, then call onEnd and
		// finally onFinish.
		if (this.stateListener == null || !this.stateListener.isBlocking()) {
			TouchDispatcher.removeLayer(this);
			super.dispose();
			removeAllChildren();
			if (this.stateListener != null) this.stateListener.onEnd();
			if (this.finishListener != null) this.finishListener.onFinish();
		}
	}

	public final Widget findChildById(int id) {
		Widget ret = null;
		if (this.children != null && !this.children.isEmpty()) {
			// Searches from the end, so the topmost child with a matching zOrder wins.
			for (int i = (this.children.size()) - 1; i >= 0; i--) {
				Widget c = (Widget) this.children.get(i);
				if (c != null && c.zOrder == id) {
					ret = c;
					break;
				}
			}
		}
		return ret;
	}

	public final Widget findChildByTag(int tag) {
		Widget ret = null;
		if (this.children != null && !this.children.isEmpty()) {
			// Same backward search as findChildById, matched on the layer field instead.
			for (int i = (this.children.size()) - 1; i >= 0; i--) {
				Widget c = (Widget) this.children.get(i);
				if (c != null && c.layer == tag) {
					ret = c;
					break;
				}
			}
		}
		return ret;
	}

	public final int getChildCount() {
		int i = 0;
		if (this.children != null && !this.children.isEmpty()) i = this.children
				.size();
		return i;
	}

	public final int getMaxWidth() {
		int lenMax = 0;
		if (this.children != null && !this.children.isEmpty()) {
			int i = 0;
			while (i < (this.children.size())) {
				Widget c = (Widget) this.children.get(i);
				// Keeps the largest child width and returns 0 when there are no children.
				lenMax = (lenMax < c.width) ? c.width : lenMax;
				i++;
			}
		}
		return lenMax;
	}

	public final void enableClip() {
		this.clipEnabled = true;
	}

	public void show() {
		// Registers with TouchDispatcher, the counterpart of removeLayer in dispose, then notifies
		// the destroy listener if one is set.
		TouchDispatcher.addLayer(this);
		if (this.destroyListener != null) this.destroyListener.onDestroy();
	}

	public final void removeAllChildren() {
		if (this.children != null) {
			// Removes from the end so the remaining indices stay valid; each child is detached
			// before its own dispose runs.
			int i = (this.children.size()) - 1;
			while (i >= 0) {
				Widget c = (Widget) this.children.remove(i);
				c.parent = null;
				c.dispose();
				i--;
			}
		}
	}

	public final void requestRefresh() {
		// The action is deferred to the next dispatchEvents instead of running now.
		this.pendingRefresh = true;
	}

	public void handleAction() {
		// Without a handler, the default action is to dispose.
		if (this.actionHandler != null)
			this.actionHandler.onAction(this);
		else
			this.dispose();
	}
}
