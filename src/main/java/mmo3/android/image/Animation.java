/*
 * Plays a frame animation read from a byte stream. read fills parallel per-frame arrays, advance
 * is called once per tick to move the offset and step through frames and loops, and the draw
 * methods render the current frame through the shared sprite. Each frame id indexes sprite.frames,
 * whose FramePart draws its parts from the sprite's sheets. Playback state (frameIndex,
 * frameTicks, loopsDone and the accumulated offset) belongs to each instance, while copy shares
 * the read data, so copies can play the same frames independently.
 */
package mmo3.android.image;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;

public final class Animation {
    private int type = -1;
    private int loopCount = 0;
    /**
     * These parallel arrays all have the frame count's length. For each frame they give the sprite
     * frame to show, its duration in ticks (read as unsigned), and the x and y step added to the
     * offset on every tick that frame is current.
     */
    private byte[] frameIds = null;
    private byte[] durations = null;
    private byte[] dxs = null;
    private byte[] dys = null;
    private short[] triggers = null;
    /**
     * This is the running sum of the dxs and dys steps, applied as a displacement from the draw
     * position. The x part is negated when drawing mirrored.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    public int anchorX = 0;
    public int anchorY = 0;
    public ImageLoader sprite = null;
    private int frameIndex = 0;
    private int loopsDone = 0;
    private int frameTicks = 0;
    private boolean mirrored = false;

    /**
     * Picks the FramePart for the current frame and draws it at (x, y) plus the accumulated
     * offset, shifted by the anchor bits. Bits 0x1 and 0x2 move x by half of anchorX; bit 0x8 adds
     * all of anchorY and bit 0x20 adds half. Example: anchor 9 sets 0x1 and 0x8, so with anchorX
     * 40 and anchorY 30 the frame lands 20 right and 30 down. Anchor 20 sets none of the tested
     * bits, so no anchor shift applies.
     */
    private void drawFrame(Canvas canvas, int x, int y, boolean mirrored, int anchor, Paint paint) {
        if (this.sprite == null || this.sprite.frames == null || this.frameIds == null || this.sprite.frames.length == 0) {
            return;
        }

        int frameWidth = mirrored ? -this.offsetX : this.offsetX;
        int frameHeight = this.offsetY;

        mmo3.android.image.FramePart framePart = null;
        // An out-of-range index, such as the -1 of a finished animation, falls back to the last
        // listed frame, so a finished animation keeps showing that frame. With no frames listed,
        // the sprite's own last frame is used.
        if (this.frameIndex >= 0 && this.frameIndex < this.frameIds.length) {
            int frameId = this.frameIds[this.frameIndex];
            framePart = this.sprite.frames[frameId];
        } else if (this.frameIds.length > 0) {
            int lastFrameId = this.frameIds[this.frameIds.length - 1];
            framePart = this.sprite.frames[lastFrameId];
        } else {
            framePart = this.sprite.frames[this.sprite.frames.length - 1];
        }

        if (framePart == null) {
            return;
        }

        int drawX = x + frameWidth;
        int drawY = y + frameHeight;

        if ((anchor & 0x1) != 0) {
            drawX += this.anchorX >> 1;
        } else if ((anchor & 0x2) != 0) {
            drawX -= this.anchorX >> 1;
        }

        if ((anchor & 0x8) != 0) {
            drawY += this.anchorY;
        } else if ((anchor & 0x20) != 0) {
            drawY += this.anchorY >> 1;
        }

        framePart.drawParts(canvas, drawX, drawY, mirrored, this.sprite, paint);
    }

    /**
     * First adds the current frame's dx and dy to the offset, then counts the tick and moves to
     * the next frame once the count reaches the frame's duration. Example: with durations {2, 1},
     * calls 1 and 2 stay on frame 0 and call 3 stays on frame 1, after which the sequence wraps or
     * ends. A zero duration still lasts one tick. A finished animation returns at once, so its
     * offset stops changing.
     */
    public final void advance() {
        if (this.frameIds == null || this.frameIndex < 0 || this.frameIndex >= this.frameIds.length) {
            return;
        }

        this.offsetX += this.dxs[this.frameIndex];
        this.offsetY += this.dys[this.frameIndex];

        this.frameTicks++;
        int duration = Layout.toUnsigned((int) this.durations[this.frameIndex]);
        if (this.frameTicks >= duration) {
            this.frameTicks = 0;
            this.frameIndex++;
        }

        // loopsDone counts restarts, so a loopCount of 2 plays the frames three times before
        // frameIndex becomes -1.
        if (this.frameIndex >= this.frameIds.length) {
            // a loop count of -1 repeats forever
            if (this.loopCount == -1 || this.loopsDone < this.loopCount) {
                this.frameIndex = 0;
                this.loopsDone++;
            } else {
                this.frameIndex = -1;
            }
        }
    }

    public final void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Passes anchor 9 and the shared ScreenMetrics paint. The other draw methods pass 20, which
     * gives no anchor shift.
     */
    public final void draw(Canvas canvas, int x, int y) {
        drawFrame(canvas, x, y, this.mirrored, 9, ScreenMetrics.paint);
    }

    public final void drawWithPaint(Canvas canvas, int x, int y, Paint paint) {
        drawFrame(canvas, x, y, this.mirrored, 20, paint);
    }

    public final void drawMirrored(Canvas canvas, int x, int y, boolean mirrored, Paint paint) {
        drawFrame(canvas, x, y, mirrored, 20, paint);
    }

    /**
     * Reads an unsigned type byte, a frame count short, and a trigger count byte followed by one
     * byte per trigger. Then it reads four bytes per frame: frame id, duration, dx, dy. loopCount
     * becomes -1 on every read. frameIndex, the tick and loop counts and the offset keep their
     * previous values.
     */
    public final void read(DataInputStream inputStream) {
        try {
            this.type = Layout.toUnsigned((int) inputStream.readByte());
            short frameCount = inputStream.readShort();
            this.loopCount = -1;
            this.frameIds = new byte[frameCount];
            this.durations = new byte[frameCount];
            this.dxs = new byte[frameCount];
            this.dys = new byte[frameCount];

            byte triggerCount = inputStream.readByte();
            if (triggerCount > 0) {
                this.triggers = new short[triggerCount];
                for (int i = 0; i < triggerCount; i++) {
                    short trigger = Layout.toShort(inputStream.readByte());
                    this.triggers[i] = trigger;
                }
            }

            for (int i = 0; i < frameCount; i++) {
                this.frameIds[i] = inputStream.readByte();
                this.durations[i] = inputStream.readByte();
                this.dxs[i] = inputStream.readByte();
                this.dys[i] = inputStream.readByte();
            }
        } catch (IOException e) {
            // With frameIds cleared, isReady is false and both drawFrame and advance return early.
            this.frameIds = null;
            e.printStackTrace();
        }
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void reset() {
        this.frameIndex = 0;
    }

    public final void drawDefault(Canvas canvas, int x, int y) {
        drawFrame(canvas, x, y, this.mirrored, 20, ScreenMetrics.paint);
    }

    public final int getLoopCount() {
        return this.loopCount;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final int getType() {
        return this.type;
    }

    /**
     * The frame arrays, the triggers and the sprite are shared with the copy rather than
     * duplicated. The playback fields are copied, so the copy resumes at the same point and then
     * advances on its own.
     */
    public final Animation copy() {
        Animation copy = new Animation();
        copy.type = this.type;
        copy.loopCount = this.loopCount;
        copy.durations = this.durations;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.anchorX = this.anchorX;
        copy.anchorY = this.anchorY;
        copy.frameIndex = this.frameIndex;
        copy.dxs = this.dxs;
        copy.dys = this.dys;
        copy.loopsDone = this.loopsDone;
        copy.frameTicks = this.frameTicks;
        copy.mirrored = this.mirrored;
        copy.frameIds = this.frameIds;
        copy.triggers = this.triggers;
        copy.sprite = this.sprite;
        return copy;
    }

    /**
     * True for any negative loopCount, including the -1 that read stores. Otherwise it becomes
     * true once frameIndex is -1.
     */
    public final boolean isDone() {
        return this.loopCount < 0 || this.frameIndex == -1;
    }

    public final boolean isMirrored() {
        return this.mirrored;
    }

    /** True once the frames are read and the image they draw from is loaded. */
    public final boolean isReady() {
        return this.frameIds != null && this.sprite != null && this.sprite.isLoaded();
    }

    /**
     * True only on the tick a trigger frame begins. frameTicks is 0 just after advance steps into
     * a frame, and also before the first advance.
     */
    public final boolean hasTrigger() {
        if (this.triggers == null || this.triggers.length == 0) {
            return false;
        }

        for (int i = 0; i < this.triggers.length; i++) {
            if (this.triggers[i] == this.frameIndex && this.frameTicks == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the largest FramePart.getWidth over every frame id listed, or 0 until the frames and
     * the sprite data exist. getMaxHeight and getMaxDepth scan the same way using getHeight and
     * getExtent.
     */
    public final int getMaxWidth() {
        if (this.sprite == null || this.frameIds == null || this.sprite.frames == null) {
            return 0;
        }

        int maxWidth = 0;
        for (int i = 0; i < this.frameIds.length; i++) {
            int frameWidth = this.sprite.frames[this.frameIds[i]].getWidth(this.sprite);
            if (frameWidth > maxWidth) {
                maxWidth = frameWidth;
            }
        }

        return maxWidth;
    }

    public final int getMaxHeight() {
        if (this.sprite == null || this.sprite.frames == null || this.frameIds == null) {
            return 0;
        }

        int maxHeight = 0;
        for (int i = 0; i < this.frameIds.length; i++) {
            int frameHeight = this.sprite.frames[this.frameIds[i]].getHeight(this.sprite);
            if (frameHeight > maxHeight) {
                maxHeight = frameHeight;
            }
        }

        return maxHeight;
    }

    public final int getMaxDepth() {
        if (this.sprite == null || this.frameIds == null || this.sprite.frames == null) {
            return 0;
        }

        int maxDepth = 0;
        for (int i = 0; i < this.frameIds.length; i++) {
            int frameDepth = this.sprite.frames[this.frameIds[i]].getExtent(this.sprite);
            if (frameDepth > maxDepth) {
                maxDepth = frameDepth;
            }
        }

        return maxDepth;
    }

    public final short[] getTriggers() {
        return this.triggers;
    }

    public final byte[] getFrameIds() {
        return this.frameIds;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.frameIds != null) {
            builder.append("frameIds != null:[");
            for (int i = 0; i < this.frameIds.length; i++) {
                builder.append(this.frameIds[i] + ",");
            }
            builder.append("]");
        }

        if (this.sprite != null) {
            builder.append("sprite != null;");
        }

        builder.append("frameIndex: " + this.frameIndex);
        return builder.toString();
    }
}
