/*
 * Draws a guide overlay that dims the whole widget except one highlighted rectangle, redraws an
 * optional target widget inside that hole, and marks the hole in one of two ways. The FINGER style
 * uses a looping finger animation; the default CLOUD style uses a text bubble and pointer image,
 * placed according to where the rectangle sits on screen. The rectangle is kept in bounds with
 * right and bottom holding width and height, not edges, and every hit test and clip adds them to
 * left and top. The bubble shows text only after setText has created the label, since drawBubbleAt
 * only moves an existing one.
 */
package mmo3.android.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcPayState;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;

public final class GuideTipView extends ContainerWidget
{
    private static final int BORDER_WIDTH;
    private static final int INNER_WIDTH;
    protected Rect bounds;
    protected String text;
    protected int duration;
    protected boolean tipVisible;
    protected boolean bubbleVisible;
    /**
     * Picks finger animation or bubble in drawBackground; CLOUD unless reassigned, and the field
     * is public.
     */
    public TipStyle style;
    protected CachedImage bubbleImage;
    /**
     * The bubble's text label; null until setText runs, and drawBubbleAt skips placing it while
     * null.
     */
    protected TextLabel label7;
    protected CachedImage fingerImage;
    private AnimatedView fingerAnim;
    /**
     * Widget redrawn on top of the dimming; only the Widget constructor sets it, so it is null
     * otherwise.
     */
    protected Widget target;
    /**
     * Reused for the dim fill on each drawBackground.
     */
    protected Paint paint;
    
    
    /**
     * Loads the bubble, the pointer and six finger frames, and builds the looping finger animation
     * at the rectangle's top-left corner; its width comes from frame 0 and its height from frame
     * 1.
     */
    public GuideTipView(final Rect bounds) {
        super(15001);
        this.tipVisible = true;
        this.bubbleVisible = true;
        this.style = TipStyle.CLOUD;
        this.bounds = bounds;
        this.paint = new Paint();
        this.enabled = true;
        final UcBalanceState bubbleDisplay = GameResources.display;
        this.bubbleImage = CachedImage.fromResource(R.drawable.bg_jc2);
        final UcBalanceState pointerDisplay = GameResources.display;
        this.fingerImage = CachedImage.fromResource(R.drawable.bg_jc3);
        final CachedImage[] fingerFrames = new CachedImage[6];
        final UcBalanceState finger7Display = GameResources.display;
        fingerFrames[0] = CachedImage.fromResource(R.drawable.finger7);
        final UcBalanceState finger8Display = GameResources.display;
        fingerFrames[1] = CachedImage.fromResource(R.drawable.finger8);
        final UcBalanceState finger9Display = GameResources.display;
        fingerFrames[2] = CachedImage.fromResource(R.drawable.finger9);
        final UcBalanceState finger10Display = GameResources.display;
        fingerFrames[3] = CachedImage.fromResource(R.drawable.finger10);
        final UcBalanceState finger11Display = GameResources.display;
        fingerFrames[4] = CachedImage.fromResource(R.drawable.finger11);
        final UcBalanceState finger12Display = GameResources.display;
        fingerFrames[5] = CachedImage.fromResource(R.drawable.finger12);
        (this.fingerAnim = new AnimatedView(bounds.left, bounds.top, fingerFrames[0].getWidth(), fingerFrames[1].getHeight())).setFrames(fingerFrames);
        this.fingerAnim.setLooping(true);
    }
    
    public GuideTipView(final Widget target) {
        // The target's absolute position gives left and top, and its width and height go into
        // right and bottom, matching how bounds is read everywhere else.
        this(new Rect(target.getAbsolutePosition()[0], target.getAbsolutePosition()[1], target.width, target.height));
        this.target = target;
    }
    
    /**
     * Reads rect as x, y, width, height.
     */
    public GuideTipView(final int[] rect) {
        this(new Rect(rect[0], rect[1], rect[2], rect[3]));
    }
    
    /**
     * Only the first rectangle in rects sets bounds; the others are not read.
     */
    public GuideTipView(final int[][] rects) {
        this(new Rect(rects[0][0], rects[0][1], rects[0][2], rects[0][3]));
    }
    
    // Draws the bubble clamped to the screen and moves the text label onto it.
    private void drawBubbleAt(final Canvas canvas, int x, int y) {
        final CachedImage bubbleImage = this.bubbleImage;
        final int width = bubbleImage.getWidth();
        // Right and bottom are clamped first and left and top second, so a bubble larger than the
        // screen ends at 0: with usableWidth 480 and width 200, x 400 becomes 280; with width 600,
        // x becomes -120 and then 0.
        if (x + width > ScreenMetrics.usableWidth) {
            x = ScreenMetrics.usableWidth - width;
        }
        if (x < 0) {
            x = 0;
        }
        final int height = bubbleImage.getHeight();
        if (y + height > ScreenMetrics.usableHeight) {
            y = ScreenMetrics.usableHeight - height;
        }
        if (y < 0) {
            y = 0;
        }
        bubbleImage.draw(canvas, x, y, ScreenMetrics.paint);
        // Offsets of 1/5 of the width and 1/4 of the height center the label, whose size in
        // setText is the bubble minus 2/5 of its width and 1/2 of its height.
        if (this.label7 != null) {
            this.label7.x = x + this.bubbleImage.getWidth() / 5;
            this.label7.y = y + this.bubbleImage.getHeight() / 4;
        }
    }
    
    @Override
    public final void onEvent(final int type, final MotionEvent motionEvent, final int extra) {
        // Right and bottom are width and height, so the hit box runs from left to left+width and
        // from top to top+height, edges included; other event types, or points outside the box,
        // are ignored.
        if (type == 1 && motionEvent.getX() >= this.bounds.left && motionEvent.getY() >= this.bounds.top && motionEvent.getX() <= this.bounds.left + this.bounds.right && motionEvent.getY() <= this.bounds.top + this.bounds.bottom) {
            this.dispose();
        }
    }
    
    @Override
    public final void drawBackground(final Canvas canvas) {
        super.drawBackground(canvas);
        // Dim everything except the highlighted area.
        canvas.save(2);
        // Clipping the rectangle out of the full canvas leaves every area except the rectangle, so only the
        // surroundings are dimmed.
        canvas.clipRect(this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.right, this.bounds.top + this.bounds.bottom, Region.Op.DIFFERENCE);
        // Integer.MIN_VALUE is the ARGB value 0x80000000: black at alpha 128, about half opacity.
        this.paint.setColor(Integer.MIN_VALUE);
        // The fill spans this widget's full width and height, but the clip keeps it out of the
        // rectangle.
        Layout.fillRect(canvas, this.width, this.height, this.paint);
        // Restoring the clip saved by save(2) drops the DIFFERENCE clip, so the target, finger and
        // bubble below can draw inside the rectangle.
        canvas.restore();
        if (this.target != null) {
            // The target is drawn with the origin moved to the rectangle's corner, and the move is
            // undone by hand; an exception from its draw is caught so the undo still runs.
            canvas.translate((float)this.bounds.left, (float)this.bounds.top);
            try {
                this.target.draw(canvas);
            }
            catch (Exception ex) {}
            canvas.translate((float)(-this.bounds.left), (float)(-this.bounds.top));
        }
        if (this.style == TipStyle.FINGER) {
            // Called once per drawBackground, just before the finger is drawn at the rectangle's
            // corner.
            this.fingerAnim.afterEvents();
            canvas.translate((float)this.bounds.left, (float)this.bounds.top);
            this.fingerAnim.draw(canvas);
            canvas.translate((float)(-this.bounds.left), (float)(-this.bounds.top));
        }
        else {
            // The bubble's spot comes from a vertical half chosen by bounds.top and a horizontal
            // band chosen by bounds.left (left quarter, right quarter, middle); each branch draws
            // the pointer at pointerX, pointerY with its own transform and anchor, and the bubble
            // near it, clamped by drawBubbleAt.
            final int usableHeight = ScreenMetrics.usableHeight;
            boolean upperHalf = true;
            int top;
            // A rectangle whose top is at or below mid-screen counts as the lower half; with
            // usableHeight 800, a top of 400 is the lower half.
            if (this.bounds.top >= ScreenMetrics.usableHeight / 2) {
                upperHalf = false;
                top = this.bounds.top - this.bubbleImage.getHeight();
            }
            else {
                top = this.bounds.top + this.bounds.bottom;
            }
            // Left quarter: a narrow target gets the bubble starting at its right edge (left 50,
            // width 100 gives x 150); a target wider than half the screen gets it centered
            // instead.
            if (this.bounds.left < ScreenMetrics.usableWidth * 0.25) {
                final int bubbleX = this.bounds.left + this.bounds.right;
                if (upperHalf) {
                    final int targetBottom = this.bounds.top + this.bounds.bottom;
                    if (this.bounds.right > ScreenMetrics.usableWidth / 2) {
                        final int pointerX = this.bounds.left + this.bounds.right / 2;
                        final int pointerY = this.bounds.top + this.bounds.bottom;
                        // Subtraction binds tighter than >>, so this is (usableWidth -
                        // bubbleWidth) / 2, the centered x: 480 and 300 give 90.
                        this.drawBubbleAt(canvas, ScreenMetrics.usableWidth - this.bubbleImage.getWidth() >> 1, pointerY + this.fingerImage.getWidth() - this.bubbleImage.getHeight() / 3);
                        this.fingerImage.drawWithTransform(canvas, (byte)3, pointerX, pointerY, 9, ScreenMetrics.paint);
                    }
                    else {
                        final int pointerX = this.bounds.left + this.bounds.right;
                        final int pointerY = this.bounds.top;
                        this.drawBubbleAt(canvas, bubbleX, pointerY + this.fingerImage.getWidth() - this.bubbleImage.getHeight() / 3);
                        this.fingerImage.drawWithTransform(canvas, (byte)5, pointerX, pointerY, 9, ScreenMetrics.paint);
                    }
                }
                else if (this.bounds.right > ScreenMetrics.usableWidth / 2) {
                    // Lower half, wide target: the pointer sits a third of the way across the
                    // target's top edge, and the bubble is centered and raised by its own height
                    // and the pointer's height, less a third of its height.
                    final int pointerX = this.bounds.left + this.bounds.right / 3;
                    final int pointerY = this.bounds.top;
                    this.drawBubbleAt(canvas, ScreenMetrics.usableWidth - this.bubbleImage.getWidth() >> 1, pointerY - this.bubbleImage.getHeight() - this.fingerImage.getHeight() + this.bubbleImage.getHeight() / 3);
                    this.fingerImage.drawWithTransform(canvas, (byte)0, pointerX, pointerY, 17, ScreenMetrics.paint);
                }
                else {
                    final int pointerX = this.bounds.left + this.bounds.right;
                    final int targetBottom = this.bounds.top + this.bounds.bottom;
                    // Lower half, narrow target: the pointer is at the target's right edge, half a
                    // pointer width below its bottom, and the bubble sits higher than that by the
                    // pointer's width plus its own height.
                    final int pointerY = targetBottom + this.fingerImage.getWidth() / 2;
                    this.drawBubbleAt(canvas, bubbleX, pointerY - this.fingerImage.getWidth() - this.bubbleImage.getHeight());
                    this.fingerImage.drawWithTransform(canvas, (byte)7, pointerX, pointerY, 17, ScreenMetrics.paint);
                }
            }
            else if (this.bounds.left > ScreenMetrics.usableWidth * 0.75) {
                // Right quarter: the bubble ends at the target's left edge, so left 400 with a
                // 300-wide bubble gives x 100 before clamping.
                final int bubbleX = this.bounds.left - this.bubbleImage.getWidth();
                if (upperHalf) {
                    final int targetBottom = this.bounds.top + this.bounds.bottom;
                    final int pointerX = this.bounds.left - this.bounds.right / 2;
                    final int pointerY = this.bounds.top;
                    this.drawBubbleAt(canvas, bubbleX, pointerY + this.fingerImage.getWidth() - this.bubbleImage.getHeight() / 3);
                    this.fingerImage.drawWithTransform(canvas, (byte)4, pointerX, pointerY, 10, ScreenMetrics.paint);
                }
                else {
                    final int pointerX = this.bounds.left + this.bounds.right / 2;
                    // pointerY is the target's top minus twice its height, which places it above
                    // the target; the bubble's y adds back a quarter of its height plus 10 pixels.
                    final int pointerY = this.bounds.top - this.bounds.bottom - this.bounds.bottom;
                    this.drawBubbleAt(canvas, bubbleX, pointerY - this.bubbleImage.getHeight() + (this.bubbleImage.getHeight() >> 2) + 10);
                    this.fingerImage.drawWithTransform(canvas, (byte)2, pointerX, pointerY, 10, ScreenMetrics.paint);
                }
            }
            else {
                // Middle band: a wide target gets a centered bubble above it; a narrow one gets
                // the bubble below its center in the upper half, or centered on a pointer above it
                // in the lower half.
                final int left = this.bounds.left;
                if (this.bounds.right > ScreenMetrics.usableWidth / 2) {
                    final int pointerX = this.bounds.left + this.bounds.right / 2;
                    final int pointerY = this.bounds.top;
                    this.drawBubbleAt(canvas, ScreenMetrics.usableWidth - this.bubbleImage.getWidth() >> 1, pointerY - this.bubbleImage.getHeight() - this.fingerImage.getHeight() + this.bubbleImage.getHeight() / 3);
                    this.fingerImage.drawWithTransform(canvas, (byte)2, pointerX, pointerY, 17, ScreenMetrics.paint);
                }
                else {
                    final int targetLeft = this.bounds.left;
                    final int targetTop = this.bounds.top;
                    int pointerX;
                    int pointerY;
                    int bubbleX;
                    int bubbleY;
                    int transform;
                    if (upperHalf) {
                        pointerX = this.bounds.left + this.bounds.right / 2;
                        pointerY = targetTop + this.bounds.bottom / 2;
                        bubbleY = pointerY + this.fingerImage.getWidth() - this.bubbleImage.getHeight() / 3;
                        bubbleX = left;
                        transform = 5;
                    }
                    else {
                        // Shifting by half the pointer width, then centering the bubble on
                        // pointerX: left 200, width 80 and a 40-wide pointer give pointerX 220,
                        // and a 300-wide bubble then gets bubbleX 70.
                        pointerX = this.bounds.left + this.bounds.right / 2 - this.fingerImage.getWidth() / 2;
                        pointerY = this.bounds.top - this.fingerImage.getHeight();
                        bubbleX = pointerX - this.bubbleImage.getWidth() / 2;
                        bubbleY = pointerY - this.fingerImage.getWidth() + this.bubbleImage.getHeight() / 3;
                        transform = 2;
                    }
                    this.drawBubbleAt(canvas, bubbleX, bubbleY);
                    this.fingerImage.drawWithTransform(canvas, (byte)transform, pointerX, pointerY, 9, ScreenMetrics.paint);
                }
            }
        }
    }
    
    @Override
    public final void drawContent(final Canvas canvas) {
        super.drawContent(canvas);
    }
    
    /**
     * Behaves as setText.
     */
    public final void showTip(final String s) {
        final int padding = Layout.padding;
        this.setText(s);
    }
    
    public final void updateClipRect() {
        // Only clears the bubbleVisible flag; no clip rectangle is changed.
        this.bubbleVisible = false;
    }
    
    public final void setText(final String text) {
        // Each call builds a new label sized to the bubble's inner area and adds it as another
        // child, with label7 set to the newest one; a 302x201 bubble gives 302 - 60*2 = 182 by 201
        // - 50*2 = 101.
        this.text = text;
        (this.label7 = new TextLabel(10, 0, 0)).width = this.bubbleImage.getWidth() - this.bubbleImage.getWidth() / 5 * 2;
        this.label7.height = this.bubbleImage.getHeight() - this.bubbleImage.getHeight() / 4 * 2;
        this.label7.setSingleLine(false);
        this.label7.setLineHeight(Layout.lineHeight);
        this.label7.setTextColor(-13753339);
        // Alignment is 33 for text of 12 or more characters and 36 for shorter text; with two or
        // more '#' characters, 8 is subtracted first, so "#ab#cdefghijkl" (14 characters) counts
        // as 6 and gets 36.
        int markerCount = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '#') {
                ++markerCount;
            }
        }
        if (markerCount >= 2) {
            if (text.length() - 8 >= 12) {
                this.label7.setAlignment(33);
            }
            else {
                this.label7.setAlignment(36);
            }
        }
        else if (text.length() >= 12) {
            this.label7.setAlignment(33);
        }
        else {
            this.label7.setAlignment(36);
        }
        this.label7.setJustifiedText(text, true);
        this.addChild(this.label7);
    }
    
    public final void hideTip() {
        // Only clears the tipVisible flag.
        this.tipVisible = false;
    }
    
    public final void setLongDuration() {
        this.duration = 9000;
    }
    
    static {
    	// Runs when the class loads, so ScreenMetrics.resources and usableWidth must already be
    	// set; INNER_WIDTH is the usable width less one border on each side, for example 480 -
    	// 2*12 = 456.
    	final Resources resources = ScreenMetrics.resources;
    	final UcPayState payState = GameResources.resources;
    	BORDER_WIDTH = resources.getDimensionPixelSize(R.dimen.window_border);
    	INNER_WIDTH = ScreenMetrics.usableWidth - (BORDER_WIDTH << 1);
    }
}
