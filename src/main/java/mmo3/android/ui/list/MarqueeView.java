package mmo3.android.ui.list;

import android.graphics.Canvas;

import mmo3.android.archive.Layout;

/** 
 * Scrolling text field.
 * The text only scrolls when it is wider than the space between the left and right padding,
 * unless {@link #freeze() freeze} has been called.
 */
public final class MarqueeView extends TextLabel {
	
	private LoopListener scrollListener;

	private boolean paused = false;
	private int offset = 0;
	private int gap = Layout.marqueeGap;
	private int speed = Layout.baseStep;
	private boolean stopped = false;
	/**
	 * Order is left, top, right, bottom. setPadding always zeroes top and bottom.
	 */
	private int[] padding2 = new int[4];
	
	public MarqueeView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
	
	/**
	 * Set left and right padding. Top and bottom padding are set to 0.
	 */
	public final void setPadding(int left, int right) {
		padding2[0] = left;
		padding2[1] = 0;
		padding2[2] = right;
		padding2[3] = 0;
	}
	
	/**
	 * Draw this {@link MarqueeView} to 'canvas'.
	 * @see #setPadding(int, int)
	 */
	@Override
	public final void drawBackground(Canvas canvas) {
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(0, 0, width, height);
		// Scrolls when the text is wider than the padded space or freeze was called. Otherwise it
		// draws as a plain label.
		if (stopped || measuredWidth > width - padding2[0] - padding2[2]) {
			drawBaseBackground(canvas);
			// draw the text repeatedly across the padded area
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(padding2[0], padding2[1], width - padding2[2], height - padding2[3]);
			
			final int x = -offset, y = 0;
			final int visualWidth = this.width;
			final int parentWidth = this.width - padding2[0] - padding2[2];
			// Widened to the full text plus padding so drawContent2 lays out the whole text. It
			// must be restored after the loop.
			this.width = measuredWidth + padding2[0] + padding2[2];
			
			// Copies start at -offset and repeat every measuredWidth + gap until past the visible
			// width. Example: width 100, gap 20, offset 30 draws at -30, 90, 210 until the limit.
			for (int left = x; left < parentWidth; left += measuredWidth + gap) {
				canvas.translate(left, y);
				super.drawContent2(canvas);
				canvas.translate(-left, -y);
			}
			
			canvas.restore();
			
			this.width = visualWidth;
			
		} else {
			super.drawBackground(canvas);
		}
		canvas.restore();
	}
	
	/** Set the {@link LoopListener} for this {@link MarqueeView}. */
	public final void setScrollListener(LoopListener listener) {
		scrollListener = listener;
	}
	
	/**
	 * Starts or stops scrolling. Stopping also resets the offset.
	 * @param isTextPlaying whether the text should scroll
	 */
	public final void setPlaying(boolean isTextPlaying) {
		if (isTextPlaying) {
			speed = Layout.baseStep;
		} else {
			// Speed 0 keeps afterEvents from advancing the offset.
			offset = speed = 0;
		}
	}
	
	/**
	 * Advances the {@link #offset offset} by {@link #speed speed}. Once it reaches the measured width,
	 * the {@link #scrollListener scrollListener} is notified, if set, and the offset restarts at '-gap'.
	 */
	@Override
	public final void afterEvents() {
		super.afterEvents();
		if (stopped || measuredWidth > width - padding2[0] - padding2[2]) {
			// The offset runs from -gap up to measuredWidth, then wraps to -gap so the next pass
			// enters after a gap.
			if (offset < measuredWidth) {
				offset += speed;
				// If a scroll listener has been set, call it and reset the offset to '-gap'
				if (offset >= measuredWidth) {
					if (scrollListener != null) {
						scrollListener.onLoop();
					}
					offset = -gap;
				}
				return;
			}
		}
		// Reached when the text fits without freeze, or when the offset was already at or past
		// measuredWidth.
		offset = 0;
	}
	
	/** Makes scrolling start and stop together with {@link #setHidden(boolean) setHidden}. */
	public final void updateClipRect() {
		paused = true;
	}
	
	/** Makes this {@link MarqueeView} scroll even when its text fits. */
	public final void freeze() {
		stopped = true;
	}
	
	/** Set a new gap (in pixels) between repetitions of this {@link MarqueeView MarqueeView's} text. */
	public final void setGap(int gap) {
		this.gap = gap;
		if (this.gap < 0) {
			this.gap = 0;
		} else if (this.gap > width) {
			// A gap wider than the view is reduced modulo width. With width 0 this throws
			// ArithmeticException.
			this.gap %= width;
		}
	}
	
	/**
	 * Sets the current {@link MarqueeView MarqueeView's} rendering offset. Do not modify this directly 
	 * unless you know what you're doing.
	 */
	public final void setOffset(int offset) {
		// Stored negated: setOffset(10) draws the first copy 10 px to the right.
		this.offset = -offset;
	}

	/**
	 * After {@link #updateClipRect() updateClipRect} has been called, this also starts
	 * (<code>true</code>) or stops and resets (<code>false</code>) scrolling.
	 */
	@Override
	public final void setHidden(boolean isHidden) {
		super.setHidden(isHidden);
		// Only after updateClipRect: hiding starts scrolling and showing stops and resets it.
		if (paused) {
			if (isHidden) {
				speed = Layout.baseStep;
			} else {
				offset = speed = 0;
			}
		}
	}
	
	public final void setSpeed(int speed) {
		this.speed = speed;
	}
}
