/*
 * Plays a startup splash as a tick-driven state machine: afterEvents moves the state, alpha values
 * and frame indexes one step per tick, and drawBackground paints from them with the shared
 * ScreenMetrics.paint. The constructor reads a rectangle table from a raw resource and loads the
 * background, icon, three strip images and a full-screen logo. The sequence fades the background
 * in over black, steps through strip rectangles beside the icon, fades icon and frame, fades the
 * background out over white, then shows and fades the logo. It ends by disposing the scene and
 * sending command 44 to GameView.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.InputStream;

import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ContainerWidget;
import com.lantenor.game.uc.R;
import game.main.GameView;

public final class LogoScene extends ContainerWidget
{
    /**
     * One strip image per entry; the index lines up with frames and frameCounts, so the rectangle
     * table must hold exactly this many groups.
     */
    private int[] imageIds = {
            R.drawable.logo_0,
            R.drawable.logo_1,
            R.drawable.logo_2,
    };
    private CachedImage background = null;
    private CachedImage icon = null;
    private int[] iconSize = null;
    private CachedImage[] frames = new CachedImage[imageIds.length];
    /**
     * Set when any strip's density differs from DisplayMetrics.DENSITY_DEFAULT; drawing then
     * multiplies source rectangles by ScreenMetrics.density.
     */
    private boolean framesScaled = false;
    private int frameIndex = -1;
    /**
     * Index in frameRects of the first rectangle of the strip at frameCursor, the sum of
     * frameCounts before it, so frameIndex - frameOffset is the position inside that strip.
     */
    private int frameOffset = 0;
    private int frameCursor = 0;
    /**
     * Largest rectangle width and height, converted by Layout.scaleX and scaleY after reading;
     * they position the icon-and-frame group.
     */
    private short maxFrameWidth = 0;
    private short maxFrameHeight = 0;
    /**
     * One row per rectangle: source x, y, width, height inside its strip, with all strips' rows
     * stored in strip order.
     */
    private short[][] frameRects = null;
    private int[] frameCounts = new int[imageIds.length];

    // animation definitions
    private byte state = 0;
    /**
     * The states must stay numbered 0 to 6 in playback order, because afterEvents advances with
     * state++.
     */
    private final byte STATE_NONE = 0;
    private final byte STATE_ANIMATE = 1;
    private final byte STATE_HOLD = 2;
    private final byte STATE_FADE_OUT = 3;
    private final byte STATE_WAIT = 4;
    private final byte STATE_FADE_FRAME = 5;
    private final byte STATE_DONE = 6;
    private short backgroundAlpha = 0;
    private short frameAlpha = 0;
    /**
     * A fade from 0 climbs 30, 60, ..., 240, 270 and clamps to 255 on the ninth tick; fading down
     * from 255 also takes nine ticks.
     */
    private final short fadeStep = 30;
    /**
     * Shared by HOLD, FADE_FRAME and DONE and never reset, so once HOLD reaches 5 the FADE_FRAME
     * hold passes at once.
     */
    private byte holdTicks = 0;
    private final byte holdLimit = 5;
    private int waitTicks = 0;
    
    // 分辨率自适应处理
    private CachedImage logo ;
	
    public LogoScene() {

        super(12001);
       
    	// build frame info
        InputStream stream = Layout.openResource(R.raw.logo_pos);
        DataInputStream dataStream = new DataInputStream(stream);

        try {
            // Stream layout: an int total rectangle count, then per strip an int count followed by
            // that many rectangles of four shorts.
            frameRects = new short[dataStream.readInt()][4];
            // index runs across all strips; if the counts add up to more than the total, the index
            // exception is caught below and reading stops.
            for (int frame = 0, index = 0; frame < frameCounts.length; frame++) {
                frameCounts[frame] = dataStream.readInt();
                for (int copy = 0; copy < frameCounts[frame]; copy++) {
                    for (byte rect = 0; rect < frameRects[index].length; rect++) {
                        frameRects[index][rect] = dataStream.readShort();
                        if (rect == 2 && maxFrameWidth < frameRects[index][rect]) {
                            maxFrameWidth = frameRects[index][rect];
                        } else if (rect == 3 && maxFrameHeight < frameRects[index][rect]) {
                            maxFrameHeight = frameRects[index][rect];
                        }
                    }
                    index++;
                }
            }
            maxFrameWidth = (short) Layout.scaleX(maxFrameWidth);
            maxFrameHeight = (short) Layout.scaleY(maxFrameHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly((InputStream) dataStream);
            Layout.closeQuietly(stream);
        }

        // read images
        background = CachedImage.fromResource(R.drawable.logo_bg);
        icon = CachedImage.fromResource(R.drawable.logo_icon);
        iconSize = Layout.getImageSize(icon);
        for (short index = 0; index < frames.length; index++) {
            frames[index] = CachedImage.fromResource(imageIds[index]);
            if (frames[index].getDensity() != DisplayMetrics.DENSITY_DEFAULT) {
                framesScaled = true;
            }
        }
        // With frameCursor 0 this sets frameOffset to frameCounts[0], frameCursor to 1 and
        // frameIndex to 70, so playback starts in the second strip.
        if (frameCursor < frames.length) {
            frameOffset += frameCounts[frameCursor];
            frameCursor++;
            frameIndex = 70;
        }
        
        // Drawn stretched over the whole screen on white during STATE_WAIT and STATE_FADE_FRAME.
        logo = CachedImage.fromResource(R.drawable.logo_uc);
    }

    /**
     * Releases every image and clears the references; the null checks make a repeated call do
     * nothing beyond super.onUpdate().
     */
    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (background != null) {
            background.release();
            background = null;
        }
        if (icon != null) {
            icon.release();
            icon = null;
        }
        if (frames != null) {
            for (byte frame = 0; frame < frames.length; frame++) {
                if (frames[frame] != null) {
                    frames[frame].release();
                    frames[frame] = null;
                }
            }
            frames = null;
        }
        
        if (logo != null) {
            logo.release();
            logo = null;
        }
    }

	@Override
	public final void drawBackground(final Canvas canvas) {
		// s is the gap between icon and frame. x centres icon, gap and widest frame as one group:
		// width 800, icon 100, gap 8, frame 300 gives (800 - 408) >> 1 = 196.
		final int s = ScreenMetrics.offsetX >> 3;
		final int y = (ScreenMetrics.usableHeight - iconSize[1]) >> 1;
		final int x = ((ScreenMetrics.usableWidth - (iconSize[0] + maxFrameWidth) - s) >> 1);
        if (state == STATE_NONE) {
            ScreenMetrics.paint.setColor(0xFF000000);
            Layout.fillRect(canvas, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
            ScreenMetrics.paint.setAlpha(backgroundAlpha);
            background.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
        } else if (state == STATE_WAIT || state == STATE_FADE_FRAME) {
        	// UC logo 显示逻辑
            ScreenMetrics.paint.setColor(0xFFFFFFFF);
            Layout.fillRect(canvas, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
            // For the first 35 wait ticks the logo uses the opaque white paint; afterwards
            // frameAlpha, which FADE_OUT set to 255 and FADE_FRAME lowers.
            if (waitTicks < 35) {
            	logo.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
            } else {
                ScreenMetrics.paint.setAlpha(frameAlpha);
                logo.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
            }
        } else if (state == STATE_DONE) {
            ScreenMetrics.paint.setColor(0xFFFFFFFF);
            Layout.fillRect(canvas, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
        } else {
            // Covers ANIMATE, HOLD and FADE_OUT; only FADE_OUT fills white first, so the fading
            // background reveals white.
            if (state == STATE_FADE_OUT) {
                ScreenMetrics.paint.setColor(0xFFFFFFFF);
                Layout.fillRect(canvas, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
                ScreenMetrics.paint.setAlpha(backgroundAlpha);
            }
            background.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
            
            // Outside ANIMATE the frame keeps this alpha too, so HOLD fades icon and frame
            // together.
            ScreenMetrics.paint.setAlpha(frameAlpha);
            icon.drawNinePatch(canvas, x, y, iconSize[0], iconSize[1], ScreenMetrics.paint);
            
            if (state == STATE_ANIMATE) {
                ScreenMetrics.paint.setAlpha(255);
            }
            if (frameIndex >= 0 && frameIndex < frameRects.length) {
            	// The frame sits right of the icon after the gap and is centred on the tallest
            	// frame's height, giving all frames one top edge.
            	final int f_x = x + iconSize[0] + s;
            	final int f_y = (ScreenMetrics.usableHeight - maxFrameHeight) >> 1;
                // Source rectangles are scaled by density and rounded, e.g. width 40 at density
                // 1.5 reads 60 pixels; the destination size is the same in both branches.
                if (framesScaled) {
                    frames[frameCursor].drawRegion(
                    		canvas, 
                    		Math.round(frameRects[frameIndex][0] * ScreenMetrics.density), 
                    		Math.round(frameRects[frameIndex][1] * ScreenMetrics.density), 
                    		Math.round(frameRects[frameIndex][2] * ScreenMetrics.density),
                    		Math.round(frameRects[frameIndex][3] * ScreenMetrics.density),
                    		f_x, 
                    		f_y, 
                    		Layout.scaleX(frameRects[frameIndex][2]), 
                    		Layout.scaleY(frameRects[frameIndex][3]),
                    		ScreenMetrics.paint);
                } else {
                    frames[frameCursor].drawRegion(
                    		canvas, 
                    		frameRects[frameIndex][0], 
                    		frameRects[frameIndex][1], 
                    		frameRects[frameIndex][2], 
                    		frameRects[frameIndex][3], 
                    		f_x, 
                    		f_y, 
                    		Layout.scaleX(frameRects[frameIndex][2]), 
                    		Layout.scaleY(frameRects[frameIndex][3]), 
                    		ScreenMetrics.paint);
                }
            }
        }
        // ScreenMetrics.paint is shared, so full alpha is restored for later drawing.
        ScreenMetrics.paint.setAlpha(255);
    }

    @Override
    public final void afterEvents() {
        super.afterEvents();
        switch (state) {
            case STATE_NONE:
                backgroundAlpha += fadeStep;
                if (backgroundAlpha >= 255) {
                    backgroundAlpha = 255;
                    state++;
                }
                break;
            case STATE_ANIMATE:
                // True at the last rectangle of the current strip; playback then jumps to the next
                // strip's first rectangle.
                if (frameIndex - frameOffset >= frameCounts[frameCursor] - 1) {
                    if (frameCursor < frames.length) {
                        frameOffset += frameCounts[frameCursor];
                        frameCursor++;
                        frameIndex++;
                    }
                    if (frameIndex >= frameRects.length) {
                        frameIndex = frameRects.length - 1;
                    }
                    // Past the last strip the cursor is held on the final strip, so drawing still
                    // has an image, and the scene moves to HOLD.
                    if (frameCursor >= frames.length) {
                        frameCursor = frames.length - 1;
                        state++;
                    }
                } else {
                    frameIndex++;
                    // Icon alpha follows progress through the whole table: rectangle 50 of 100
                    // gives 50 * 255 / 100 = 127.
                    frameAlpha = (short) (frameIndex * 255 / frameRects.length);
                    if (frameAlpha < 0 || frameAlpha > 255) {
                        frameAlpha = 255;
                    }
                }
                break;
            case STATE_HOLD:
                if (holdTicks < holdLimit) {
                    holdTicks++;
                } else {
                    frameAlpha -= fadeStep;
                    if (frameAlpha < 0) {
                        frameAlpha = 0;
                        state++;
                    }
                }
                break;
            case STATE_FADE_OUT:
                backgroundAlpha -= fadeStep;
                if (backgroundAlpha <= 0) {
                    backgroundAlpha = 0;
                    state++;
                    // The logo stage starts opaque because its later draws use frameAlpha.
                    frameAlpha = 255;
                }
                break;
            case STATE_WAIT:
                if (waitTicks < 50) {
                    waitTicks++;
                } else {
                    state++;
                }
                break;
            case STATE_FADE_FRAME:
                if (holdTicks < holdLimit) {
                    holdTicks++;
                } else {
                    frameAlpha -= fadeStep;
                    if (frameAlpha < 0) {
                        frameAlpha = 0;
                        state++;
                    }
                }
                break;
            case STATE_DONE:
                // DONE is entered with holdTicks at 5, so one tick raises it to 6 and the next
                // disposes the scene and sends the command.
                if (holdTicks > holdLimit) {
                    dispose();
                    GameView.sendCommand((byte) 44);
                } else {
                    holdTicks++;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void handleAction() {}

}
