/*
 * Draws a widget background from six cached image slots, plus a second overlay layer from six more
 * slots that is clipped and drawn over it; when the background slot it picks is empty, it fills
 * the widget with a flat color instead. Setters load images from resource IDs, combined resource
 * lists or given CachedImage objects into a slot. They release the old image only when that slot's
 * owned flag is set, and several of them can size the widget to the new image. drawBackground
 * picks one slot per layer, either from state or overlayState (pressed values 4 and 5) or from the
 * visible, hidden and selected flags. setSelected and setHidden set both state bytes. onUpdate
 * releases owned images and nulls both slot arrays, so no slot setter or draw may run after it.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;

public class ImageWidget extends ContainerWidget {
    /**
     * Fill color used when no background image is loaded and the widget is not in a highlighted
     * accepting state.
     */
    protected int bgColor;
    /**
     * Fill color used when accepting and selected but not hidden.
     */
    protected int highlightColor;
    /**
     * Optional paint for the background layer; when null, ScreenMetrics.paint is used, and the
     * overlay always uses ScreenMetrics.paint.
     */
    public Paint paint;

    /**
     * Overlay slots: 0 is the default, 1 is used when visible, 2 when hidden or selected, 3 when
     * hidden, and 4 or 5 when overlayState equals that index.
     */
    protected CachedImage[] overlayFrames = new CachedImage[6];
    /**
     * Per-slot ownership; only slots flagged true are released when replaced or in onUpdate.
     */
    protected boolean[] overlayOwned = {true, true, true, true, true, true};
    /**
     * Overlay selector: 10 skips the overlay, 4 and 5 pick that slot if it is loaded, other values
     * fall back to the flag-based choice.
     */
    protected byte overlayState = 0;
    /**
     * Nonzero means the overlay is nine-patch scaled when its size differs from the widget's; the
     * default 0 draws it centered instead.
     */
    protected byte overlayStretch = 0;
    /**
     * Insets for the background image box, in the order left, top, right, bottom, as
     * drawBackground reads them.
     */
    protected int[] framePadding = new int[4];
    protected int[] overlayPadding = new int[4];
    /**
     * Insets from the widget edges (left, top, right, bottom) for the overlay clip rectangle.
     */
    protected int[] overlayClip = new int[4];

    /**
     * Background slots, selected by the same scheme as overlayFrames.
     */
    protected CachedImage[] frames = new CachedImage[6];
    protected boolean[] framesOwned = {true, true, true, true, true, true};
    /**
     * Background selector: 10 skips the background, 4 and 5 pick that slot if it is loaded.
     */
    protected byte state = 0;
    protected byte stretch = 1;

    /**
     * Fill color for the hidden state; captured by setHighlightColor while it is still 0.
     */
    protected int defaultHighlight = 0;

    /**
     * Zero width and height let the resizing setters adopt the size of the first image loaded.
     */
    public ImageWidget(int x, int y) {
        this(-1, 11001, x, y, 0, 0);
    }

    public ImageWidget(int zOrder, int x, int y) {
        this(zOrder, 11001, x, y, 0, 0);
    }

    public ImageWidget(int x, int y, int width, int height) {
        this(-1, 11001, x, y, width, height);
    }

    public ImageWidget(int zOrder, int x, int y, int width, int height) {
        this(zOrder, 11001, x, y, width, height);
    }

    /**
     * accepting starts false, so highlight fills and slots 2 and 3 stay unused until a caller
     * enables it.
     */
    public ImageWidget(int zOrder, int type, int x, int y, int width, int height) {
        super(zOrder, type);

        accepting = false;

        this.x = x;
        this.y = y;

        this.width = width;
        this.height = height;
    }

    /**
     * Replaces overlay slot 0 (not a background slot) with an image combined from the given
     * resources; a null or empty list just clears the slot. overlayOwned[0] keeps whatever value
     * it had.
     */
    private void setFrameFromArray(int[] params, boolean updateSize) {
        if (overlayFrames[0] != null && overlayOwned[0]) {
            overlayFrames[0].release();

            overlayFrames[0] = null;
        }

        if (params != null && params.length > 0) {
            overlayFrames[0] = CachedImage.combineResources(params);

            if (overlayFrames[0] != null && updateSize) {
                width = overlayFrames[0].getWidth();
                height = overlayFrames[0].getHeight();
            }
        }
    }

    /**
     * A resourceId of 0 or less only clears background slot 0.
     */
    private void setFrameFromResource(int resourceId, byte flags, boolean updateSize) {
        if (frames[0] != null && framesOwned[0]) {
            frames[0].release();

            frames[0] = null;
        }

        if (resourceId > 0) {
            frames[0] = CachedImage.fromResourceTransformed(resourceId, flags);

            if (frames[0] != null && updateSize) {
                width = frames[0].getWidth();
                height = frames[0].getHeight();
            }
        }
    }

    public final void disableStretch() {
        stretch = 0;
    }

    public final void enableOverlayStretch() {
        overlayStretch = 1;
    }

    /**
     * 2 and 3 are the values setSelected and setHidden store when accepting.
     */
    public final boolean isFocusState() {
        return state == 3 || state == 2;
    }

    public final boolean isPressedState() {
        return state == 4 || state == 5 || state == 10;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] == null) {
                    continue;
                }

                if (framesOwned[i]) {
                    frames[i].release();
                }

                frames[i] = null;
            }

            frames = null;
        }

        if (overlayFrames != null) {
            for (int i = 0; i < overlayFrames.length; i++) {
                if (overlayFrames[i] == null) {
                    continue;
                }

                if (overlayOwned[i]) {
                    overlayFrames[i].release();
                }

                overlayFrames[i] = null;
            }

            overlayFrames = null;
        }
    }

    /**
     * Adopts the image size only while the widget has no size (width and height both 0 or less);
     * for example, width 0 and height 20 keeps 0x20.
     */
    public final void setFrame(int resourceId, byte flags) {
        if (width > 0 || height > 0) {
            setFrameFromResource(resourceId, flags, false);
        } else {
            setFrameFromResource(resourceId, flags, true);
        }
    }

    /**
     * An out-of-range slot, or an array already dropped by onUpdate, is ignored. The resource ID
     * is passed on unchecked, and the slot's owned flag is left unchanged.
     */
    public final void setFrameAtSlot(int resourceId, byte flags, byte slot) {
        if (frames != null && slot >= 0 && slot < frames.length) {
            if (frames[slot] != null && framesOwned[slot]) {
                frames[slot].release();
            }

            frames[slot] = CachedImage.fromResourceTransformed(resourceId, flags);
        }
    }

    /**
     * Writes overlay slot 2, which is drawn when accepting and hidden or selected, unless slot 3
     * wins.
     */
    public final void setOverlayFrame(int resourceId, byte flags, boolean updateSize) {
        if (overlayFrames[2] != null && overlayOwned[2]) {
            overlayFrames[2].release();

            overlayFrames[2] = null;
        }

        if (resourceId > 0) {
            overlayFrames[2] = CachedImage.fromResourceTransformed(resourceId, flags);

            if (overlayFrames[2] != null && updateSize) {
                width = overlayFrames[2].getWidth();
                height = overlayFrames[2].getHeight();
            }
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // Slot 0 is the fallback for both layers.
        byte frameIndex = 0;

        if (state != 10) {
            // A pressed state uses its own slot only if that slot is loaded; otherwise the choice
            // falls back to the flags below.
            if ((state == 4 || state == 5 || state == 10) && frames[state] != null) {
                frameIndex = state;
            } else {
                // visible picks slot 1, then accepting can override it: hidden with slot 3 loaded
                // wins, else hidden or selected with slot 2 loaded. For example, accepting,
                // hidden, slot 3 empty and slot 2 loaded gives slot 2.
                if (visible && frames != null && frames[1] != null) {
                    frameIndex = 1;
                }

                if (accepting) {
                    if (hidden && frames != null && frames[3] != null) {
                        frameIndex = 3;
                    } else if ((hidden || selected) && frames[2] != null) {
                        frameIndex = 2;
                    }
                }
            }

            Paint paint = this.paint;

            if (paint == null) {
                paint = ScreenMetrics.paint;
            }

            if (frames[frameIndex] != null) {
                // Scales only when stretching is on and the sizes differ. For example, a 32x32
                // image in a 100x40 widget with zero padding is nine-patch drawn at 100x40;
                // otherwise it is centered in the padded box.
                if (stretch != 0 && (frames[frameIndex].getWidth() != width || frames[frameIndex].getHeight() != height)) {
                    frames[frameIndex].drawNinePatch(canvas, framePadding[0], framePadding[1], width - framePadding[0] - framePadding[2], height - framePadding[1] - framePadding[3], paint);
                } else {
                    frames[frameIndex].drawCentered(canvas, framePadding[0], framePadding[1], width - framePadding[0] - framePadding[2], height - framePadding[1] - framePadding[3], paint);
                }
            } else {
                paint.setStyle(Paint.Style.FILL);

                // Among accepting states, hidden takes defaultHighlight over highlightColor, even
                // when selected is also set.
                if (accepting && (selected || hidden)) {
                    paint.setColor(hidden ? defaultHighlight : highlightColor);
                } else {
                    paint.setColor(bgColor);
                }

                canvas.drawRect(0, 0, width, height, paint);
                // setColor also sets the paint's alpha from the color, so it is put back to opaque
                // for the next user of the paint.
                paint.setAlpha(255);
            }
        }

        if (overlayState != 10) {
            frameIndex = 0;

            if ((overlayState == 4 || overlayState == 5) && overlayFrames[overlayState] != null) {
                frameIndex = overlayState;
            } else {
                // Unlike the background, the overlay uses the visible flag alone to pick slot 1.
                if (visible && overlayFrames[1] != null) {
                    frameIndex = 1;
                }

                if (accepting) {
                    if (hidden && overlayFrames[3] != null) {
                        frameIndex = 3;
                    } else if ((hidden || selected) && overlayFrames[2] != null) {
                        frameIndex = 2;
                    }
                }
            }

            if (overlayFrames[frameIndex] != null) {
                // The save and restore pair keeps this clip from reaching anything drawn after the
                // overlay.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(overlayClip[0], overlayClip[1], width - overlayClip[2], height - overlayClip[3]);

                Paint paint = ScreenMetrics.paint;

                if (overlayStretch != 0 && (overlayFrames[frameIndex].getWidth() != width || overlayFrames[frameIndex].getHeight() != height)) {
                    overlayFrames[frameIndex].drawNinePatch(canvas, overlayPadding[0], overlayPadding[1], width - overlayPadding[0] - overlayPadding[2], height - overlayPadding[1] - overlayPadding[3], paint);
                } else {
                    overlayFrames[frameIndex].drawCentered(canvas, overlayPadding[0], overlayPadding[1], width - overlayPadding[0] - overlayPadding[2], height - overlayPadding[1] - overlayPadding[3], paint);
                }

                canvas.restore();
            }
        }
    }

    public final void setOverlay(CachedImage image) {
        setOverlayOwned(image, true);
    }

    /**
     * The old default overlay is released only if owned, and the new image's flag is stored with
     * it.
     */
    public final void setOverlayOwned(CachedImage image, boolean owned) {
        if (overlayFrames[0] != null && overlayOwned[0]) {
            overlayFrames[0].release();

            overlayFrames[0] = null;
        }

        overlayFrames[0] = image;
        overlayOwned[0] = owned;
    }

    /**
     * Unlike the resource setters, updateSize here resizes whether or not the widget already has a
     * size.
     */
    public final void setFrameWithFlags(CachedImage image, boolean updateSize, boolean owned) {
        if (frames[0] != null && framesOwned[0]) {
            frames[0].release();
        }

        frames[0] = image;

        if (frames[0] != null && updateSize) {
            width = frames[0].getWidth();
            height = frames[0].getHeight();
        }

        framesOwned[0] = owned;
    }

    /**
     * overlayState is left unchanged.
     */
    public final void setState(byte value) {
        state = value;
    }

    public final void setFrameAt(int resourceId, byte slot) {
        setFrameAtSlot(resourceId, (byte) 0, slot);
    }

    /**
     * Background slot 2, used when accepting and hidden or selected, unless slot 3 wins.
     */
    public final void setSecondaryFrame(int resourceId, byte flags, boolean updateSize) {
        if (frames[2] != null && framesOwned[2]) {
            frames[2].release();

            frames[2] = null;
        }

        if (resourceId > 0) {
            frames[2] = CachedImage.fromResourceTransformed(resourceId, flags);

            if (frames[2] != null && updateSize) {
                width = frames[2].getWidth();
                height = frames[2].getHeight();
            }
        }
    }

    /**
     * Takes ownership and keeps the current size.
     */
    public final void setFrameWithoutSize(CachedImage image) {
        setFrameWithFlags(image, false, true);
    }

    public final void setSecondaryFrameObject(CachedImage image, boolean owned) {
        if (frames[2] != null && framesOwned[2]) {
            frames[2].release();
        }

        frames[2] = image;
        framesOwned[2] = owned;
    }

    /**
     * Loads overlay slot 0 from a resource list, adopting its size only when the widget is still
     * unsized.
     */
    public final void setFrameData(int[] params) {
        if (width > 0 || height > 0) {
            setFrameFromArray(params, false);
        } else {
            setFrameFromArray(params, true);
        }
    }

    /**
     * Same as setFrameFromResource but loads the resource untransformed.
     */
    public final void setFrameFromId(int resourceId, boolean updateSize) {
        if (frames[0] != null && framesOwned[0]) {
            frames[0].release();

            frames[0] = null;
        }

        if (resourceId > 0) {
            frames[0] = CachedImage.fromResource(resourceId);

            if (frames[0] != null && updateSize) {
                width = frames[0].getWidth();
                height = frames[0].getHeight();
            }
        }
    }

    public final void setOverlayFromId(int resourceId, boolean updateSize) {
        if (overlayFrames[0] != null && overlayOwned[0]) {
            overlayFrames[0].release();

            overlayFrames[0] = null;
        }

        if (resourceId > 0) {
            overlayFrames[0] = CachedImage.fromResource(resourceId);

            if (overlayFrames[0] != null && updateSize) {
                width = overlayFrames[0].getWidth();
                height = overlayFrames[0].getHeight();
            }
        }
    }

    public final void setLeftIcon(boolean updateSize) {
        setOverlayFrame(R.drawable.icon_trade_list_left, (byte) 0, updateSize);
    }

    public final void setFashionIcon(boolean updateSize) {
        setSecondaryFrame(R.drawable.icon_show_fashion, (byte) 0, updateSize);
    }

    /**
     * Same size rule as setFrame: the image size is adopted only when width and height are both 0
     * or less.
     */
    public final void setFrameResizing(int resourceId) {
        if (width > 0 || height > 0) {
            setFrameFromId(resourceId, false);
        } else {
            setFrameFromId(resourceId, true);
        }
    }

    public final void setOverlayResizing(int resourceId) {
        if (width > 0 || height > 0) {
            setOverlayFromId(resourceId, false);
        } else {
            setOverlayFromId(resourceId, true);
        }
    }

    public final void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * Example: setHighlightColor(A) then setHighlightColor(B) leaves highlightColor B and
     * defaultHighlight A. A call with 0 leaves the capture open for the next call.
     */
    public final void setHighlightColor(int color) {
        highlightColor = color;

        if (defaultHighlight == 0) {
            defaultHighlight = color;
        }
    }

    public final void setSecondaryResizing(int resourceId) {
        if (width > 0 || height > 0) {
            setSecondaryFrame(resourceId, (byte) 0, false);
        } else {
            setSecondaryFrame(resourceId, (byte) 0, true);
        }
    }

    /**
     * Clips only the overlay's right edge, by right pixels, and clears the other three insets.
     */
    public final void setOverlayClipRight(int right) {
        overlayClip[1] = 0;
        overlayClip[0] = 0;

        overlayClip[3] = 0;
        overlayClip[2] = right;
    }

    /**
     * Returns slot 0, whatever slot drawBackground is currently choosing.
     */
    public final CachedImage getFrame() {
        return frames[0];
    }

    /**
     * Resizes the widget to the default background image.
     */
    public final void resizeToFrame() {
        if (frames[0] != null) {
            width = frames[0].getWidth();
            height = frames[0].getHeight();
        }
    }

    /**
     * Takes only the height of the default background image; the width the widget was given stays.
     */
    public final void resizeToFrameWithoutSize() {
        if (frames[0] != null) {
            height = frames[0].getHeight();
        }
    }

    /**
     * Resizes the widget to the default overlay image.
     */
    public final void resizeOverlayToFrame() {
        if (overlayFrames[0] != null) {
            width = overlayFrames[0].getWidth();
            height = overlayFrames[0].getHeight();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (accepting) {
            state = 2;
            overlayState = 2;
        } else {
            state = 0;
            overlayState = 0;
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;

        if (accepting) {
            state = 3;
            overlayState = 3;
        } else {
            state = 0;
            overlayState = 0;
        }
    }
}
