/*
 * Wraps Android bitmaps in reference-counted images kept in one static registry, and draws them
 * with flips, rotations, anchors, clipping, scaling, tiling and nine-patch stretching. Static
 * factories build images from resources, streams, byte arrays, other images or raw bitmaps. The
 * resource, stream, byte-array and combined-resource factories first scan the registry for a
 * matching entry and return it with its count raised. Every factory that returns an image has
 * raised its count once, and each holder must call release once. The last release recycles the
 * bitmap and any cached transformed copies and drops the entry from the registry.
 */
package mmo3.android.archive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import mmo3.android.screen.ScreenMetrics;

public final class CachedImage {
    /**
     * Registry of every live image: the constructor adds each new instance and release removes it
     * once its count reaches zero. The lookup factories scan it linearly, so each lookup costs
     * time in proportion to the number of live images.
     */
    protected static Vector cachedImages = new Vector();

    /**
     * Scratch rectangles reused by every scaled draw instead of allocating per call; their
     * contents only matter during the call that set them.
     */
    private static final Rect srcRect = new Rect();
    private static final Rect dstRect = new Rect();

    /**
     * Scratch matrix, reset and rebuilt each time a transformed copy is created.
     */
    private static final Matrix transformMatrix = new Matrix();


    /**
     * Tag that lookups match on: 0 fromResource, 1 combineResources, 2 create, 3 fromNamedBytes, 4
     * fromStream, 5 grayscale, 6 fromResourceTransformed and flipHorizontal, 7 withAlpha, 8
     * fromBitmap.
     */
    private byte type;
    private Bitmap bitmap;
    private NinePatch ninePatch;
    private Canvas canvas;
    private int resourceId;
    /**
     * Resource ids of a combined image. This is the caller's array itself, so changing that array
     * later changes the lookup key.
     */
    private int[] resourceIds;
    /**
     * Transform code of a type 6 image built by fromResourceTransformed; it stays 0 for every
     * other image.
     */
    private byte transform;
    /**
     * Set to 36 only by combineResources, which also requires that value when matching.
     */
    private int mode;
    protected String name = null;
    protected String subKey = null;
    /**
     * Transformed copies keyed by transform code, created lazily by getTransformedBitmap. The
     * copies belong to this image and are recycled in release.
     */
    protected HashMap<Integer, Bitmap> transformCache = null;
    /**
     * Number of holders: each factory increments it before returning, and release decrements it.
     */
    protected  int refCount = 0;

    /**
     * Registers every instance, including ones no lookup ever matches, so each must eventually be
     * released to leave cachedImages. A null bitmap is accepted, and the draw methods that check
     * for it then do nothing.
     */
    private CachedImage(byte type, Bitmap bitmap) {
        this.type = type;
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Bitmaps carrying a nine-patch chunk can be stretched as nine-patches.
            byte[] chunk = bitmap.getNinePatchChunk();
            // Without a chunk, ninePatch stays null and drawNinePatch stretches the whole bitmap
            // instead.
            if (chunk != null) {
                ninePatch = new NinePatch(bitmap, chunk, null);
            }
        }
        cachedImages.add(this);
    }

    /**
     * Creates the canvas on first use and keeps it until release. It returns null when there is no
     * bitmap.
     */
    public final Canvas getCanvas(){
        if (canvas == null && bitmap != null) {
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    /**
     * Returns the bitmap for a transform code. Code 0 gives the original itself, and codes 1 to 7
     * give a copy that is built once and then served from transformCache. Any other code throws
     * IllegalArgumentException.
     */
    private Bitmap getTransformedBitmap(byte trans) {
        Bitmap b;

        if (trans == 0){
            b = bitmap;
        } else {
            if (transformCache == null){
                transformCache = new HashMap<Integer, Bitmap>();
            }
            b = transformCache.get((int)trans);
            if (b == null){
                transformMatrix.reset();
                switch (trans) {
                    case 1: // 垂直翻转
                        // Negating x and then rotating by 180 degrees restores x and negates y,
                        // which leaves a pure vertical flip.
                        transformMatrix.postScale(-1, 1);
                        transformMatrix.postRotate(180);
                       break;
                    case 2: // 水平翻转，即左右翻转
                        transformMatrix.postScale(-1, 1);
                        break;
                    case 3: // 旋转180
                        transformMatrix.postRotate(180);
                        break;

                    case 4: // 水平翻转+270度
                        // Negating x and then rotating by 270 degrees sends (x, y) to (y, x), a
                        // transpose across the main diagonal.
                        transformMatrix.postScale(-1, 1);
                        transformMatrix.postRotate(270);
                        break;

                    case 5: // 90度旋转
                        transformMatrix.postRotate(90);
                        break;
                    case 6: // 逆90度旋转
                        transformMatrix.postRotate(270);
                        break;
                    case 7: // 水平翻转+90度
                        transformMatrix.postScale(-1, 1);
                        // Negating x and then rotating by 90 degrees sends (x, y) to (-y, -x), a
                        // transpose across the other diagonal.
                        transformMatrix.postRotate(90);
                        break;
                    default:
                        throw new IllegalArgumentException("Bad transform");
                }
                // createBitmap maps the whole source through the matrix and shifts the result back
                // to the origin, so no translate step is needed. Codes 4 to 7 yield a bitmap with
                // width and height swapped.
                b =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformMatrix, true);
                transformCache.put((int) trans, b);
            }
        }
        return b;
    }

    /**
     * Draws only the source rectangle of the image as it appears after the transform, anchored at
     * (dstX, dstY). It finds where that rectangle lands inside the transformed bitmap and clips
     * the canvas to the rectangle's size at the destination. It then draws the whole transformed
     * bitmap, shifted so only that part shows.
     */
    public final void drawTransformed(Canvas canvas, byte trans, int srcX, int srcY,
        int srcWidth, int srcHeight, int dstX, int dstY, Paint paint, int anchor) {

        if ((bitmap == null) || srcWidth <= 0 || srcHeight <= 0 || bitmap == null) 
        {
            return;
        }


        // Codes outside 0 to 7 throw here, so the default branch below is reached only for 0.
        Bitmap b = getTransformedBitmap(trans);

        //compute auxiliary translation offsets
        int bw = b.getWidth();
        int bh = b.getHeight();

        int xShift;
        int yShift;
        int swap;

        // xShift and yShift give the top-left of the source rectangle inside the transformed
        // bitmap. For code 2 with bw 100, srcX 10 and srcWidth 20, the region spanning x 10 to 30
        // lands at 70 to 90 after mirroring, so xShift is 100 - 10 - 20 = 70.
        switch (trans) {
        case 1:  // 垂直翻转
            yShift = bh - srcY - srcHeight;
            xShift = srcX;
            break;
        case 2: // 水平翻转，即左右翻转
            yShift = srcY;
            xShift = bw - srcX - srcWidth;
            break;
        case 3: // 旋转180
            xShift = bw - srcX - srcWidth;
            yShift = bh - srcY - srcHeight;
            break;
        case 4: // 水平翻转+270度
            // Codes 4 to 7 turn the region by a quarter, so its on-screen width is the source
            // height and vice versa. The clip and anchor below use the swapped sizes.
            xShift = srcY;
            yShift = srcX;
            swap = srcHeight;
            srcHeight = srcWidth;
            srcWidth = swap;
            break;

        case 5: // 90度旋转
            // Example: a 100 by 50 source rotated 90 degrees gives bw 50. The region at srcX 10,
            // srcY 5, 20 by 10 lands at x 50 - 5 - 10 = 35, y 10, and is drawn 10 wide and 20
            // tall.
            xShift = bw - srcY - srcHeight;
            yShift = srcX;
            swap = srcHeight;
            srcHeight = srcWidth;
            srcWidth = swap;
            break;
        case 6: // 逆90度旋转
            xShift = srcY;
            yShift = bh - srcX - srcWidth;
            swap = srcHeight;
            srcHeight = srcWidth;
            srcWidth = swap;
            break;
        case 7: // 水平翻转+90度
            xShift = bw - srcY - srcHeight;
            yShift = bh - srcX - srcWidth;
            swap = srcHeight;
            srcHeight = srcWidth;
            srcWidth = swap;
            break;
        default:
            xShift = srcX;
            yShift = srcY;
            break;
        }

        //apply the anchor
        if ((anchor & 2) != 0) {
            // Anchor bit 2 aligns the right edge to dstX and bit 4 the horizontal centre; bit 0x10
            // aligns the bottom and 0x20 the vertical centre. Without these bits the point is the
            // top-left. Halving uses a shift, so a width of 5 moves by 2.
            dstX -= srcWidth;
        } else if ((anchor & 4) != 0) {
            dstX -= (srcWidth >> 1);
        }

        if ((anchor & 0x10) != 0) {
            dstY -= srcHeight;
        } else if ((anchor & 0x20) != 0) {
            dstY -= (srcHeight >> 1);
        }

        // The clip keeps the rest of the transformed bitmap off the canvas, and restore undoes it
        // so later draws are not clipped.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(dstX, dstY, dstX + srcWidth, dstY + srcHeight);
        // Shifting by the offsets puts the region's top-left exactly at the clip's corner.
        canvas.drawBitmap(b, dstX - xShift, dstY - yShift, paint);
        canvas.restore();
    }

    /**
     * Draws the whole image after the transform, anchored at (dstX, dstY), without clipping.
     */
    public final void drawWithTransform(Canvas canvas, byte trans, int dstX, int dstY, int anchor, Paint paint) {
        Bitmap b;

        if (trans == 0){
            b = bitmap;
        } else {
            b = getTransformedBitmap(trans);
        }
        int bw = b.getWidth();
        int bh = b.getHeight();

        int srcWidth;
        int srcHeight;

        // Both branches put the transformed width in srcHeight and the transformed height in
        // srcWidth. The anchor code below reads them in that sense, so the horizontal offset
        // follows b's width.
        switch (trans) {

        //90, 270, transpose+flips
        case 4:
        case 5:
        case 6:
        case 7:
            srcWidth = bh;
            srcHeight = bw;
            break;
        default:
            srcHeight = bw;
            srcWidth = bh;
            break;
        }

        //apply the anchor
        if ((anchor & 2) != 0) {
            // For a transformed bitmap 40 wide with anchor 4, dstX moves left by 20 to centre it.
            dstX -= srcHeight;
        } else if ((anchor & 4) != 0) {
            dstX -= (srcHeight >> 1);
        }

        if ((anchor & 0x10) != 0) {
            dstY -= srcWidth;
        } else if ((anchor & 0x20) != 0) {
            dstY -= (srcWidth >> 1);
        }

       canvas.drawBitmap(b, dstX, dstY, paint);
    }
    
    /**
     * Draws a horizontally mirrored copy of the image (transform 2), scaled by factor, with its
     * top-left at (dstX, dstY). When ImageManager.isZero reports factor - 1 as zero, the unscaled
     * path is used. Anchor 9 sets none of the bits 2, 4, 0x10 or 0x20, so no offset is applied
     * there.
     */
    public final void drawScaled(Canvas canvas, float factor, int dstX, int dstY, Paint paint){
        if (ImageManager.isZero(factor-1)){
            drawWithTransform(canvas, (byte)2, dstX, dstY, 9, paint);
        } else {
            Bitmap b = getTransformedBitmap((byte)2);
            int bw = b.getWidth();
            int bh = b.getHeight();

            // Sizes are truncated: bw 33 at factor 1.5 gives 49.5, which becomes 49.
            int w = (int)(bw * factor);
            int h = (int)(bh * factor);
            // A factor close to 1 can truncate back to the original size. The bitmap is then drawn
            // unscaled inside a clip of that size instead of being stretched.
            if (bw == w && bh == h) {
               canvas.save(Canvas.CLIP_SAVE_FLAG);
               canvas.clipRect(dstX, dstY, dstX + w, dstY + h);
               canvas.drawBitmap(b, dstX, dstY, paint);
               canvas.restore();
            } else {
                // Otherwise the whole bitmap is stretched into the w by h rectangle using the
                // shared scratch rectangles.
                srcRect.set(0, 0, bw, bh);
                dstRect.set(dstX, dstY, dstX + w, dstY + h);
                canvas.drawBitmap(b, srcRect, dstRect, paint);
            }

        }
    }

    /**
     * Draws a region of the image into the given destination rectangle.
     */
    public final void drawRegion(Canvas canvas, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int w, int h, Paint paint) {
        if (bitmap == null) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // A source rectangle that reaches outside the bitmap is logged and nothing is drawn. For a
        // 64 by 64 bitmap, srcX 60 with srcWidth 8 fails because 68 exceeds 64.
        if (srcX < 0 || srcY < 0 || bw < srcX + srcWidth || bh < srcY + srcHeight) {
            Log.e("Image", "draw image out of bound!");
            return;
        }

        // Equal sizes need no scaling. The canvas is moved to the destination and clipped to w by
        // h, and the bitmap is drawn shifted by the source origin so the region lands at the
        // clip's corner.
        if (srcWidth == w && srcHeight == h){
            canvas.save();
            canvas.translate(dstX, dstY);
            canvas.clipRect(0, 0, w, h);
            canvas.drawBitmap(bitmap, -srcX, -srcY, paint);
            canvas.restore();
        } else {
            // Different sizes stretch the region into the destination rectangle.
            srcRect.set(srcX, srcY, srcX+srcWidth, srcY+srcHeight);
            dstRect.set(dstX, dstY, dstX+w, dstY+h);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    /** draw the image centered in the specified rectangle */
    public final void drawCentered(Canvas canvas, int x, int y, int width, int height, Paint paint) {

        // A zero or negative box, or a missing bitmap, draws nothing.
        if ((width <= 0) || (height <= 0) || bitmap == null) {
            return;
        }

        // The offset is half the leftover space, rounded. A 100-wide box and a 60-wide bitmap give
        // 20. A bitmap wider than the box gives a negative offset, so it overhangs both sides
        // without clipping.
        int xOff = Math.round((width - bitmap.getWidth()) * 0.5f);
        int yOff = Math.round((height - bitmap.getHeight()) * 0.5f);

        canvas.drawBitmap(bitmap, x + xOff, y + yOff, paint);
    }

    /**
     * Draws the whole bitmap with its anchor point at (x, y), using the same anchor bits as
     * drawTransformed. Centring here rounds half the size, so a width of 5 moves by 3 rather than
     * 2.
     */
    public final void drawAligned(Canvas canvas, int x, int y, int anchor, Paint paint) {
        if (bitmap == null) {
            return;
        }

        //apply the anchor
        if ((anchor & 2) != 0) {
            x -= bitmap.getWidth();
        } else if ((anchor & 4) != 0) {
            x -= Math.round(bitmap.getWidth() * 0.5f);
        }

        if ((anchor & 0x10) != 0) {
            y -= bitmap.getHeight();
        } else if ((anchor & 0x20) != 0) {
            y -= Math.round(bitmap.getHeight() * 0.5f);
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public final void draw(Canvas canvas, int x, int y, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * Loads an image from a resource, reusing a cached one.
     */
    public static CachedImage fromResource(int id) {
        CachedImage i = null;

        if (!cachedImages.isEmpty()) {
            for (int idx = 0; idx < cachedImages.size(); idx++) {
                i = (CachedImage) (cachedImages.elementAt(idx));
                // Only type 0 entries match, so a transformed or combined image built from the
                // same id is never returned here.
                if (i.type == 0 && i.resourceId == id) {
                    break;
                }
                i = null;
            }
        }

        // A cached hit just gains a holder, and the caller must release it like a fresh image.
        if (i != null) {
            i.refCount ++;
        } else {
            i = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the file's own pixel size, without scaling for screen density.
            options.inScaled = false;
            Bitmap b = BitmapFactory.decodeResource(ScreenMetrics.resources, id, options);
            // When decoding fails, the result is null and nothing is registered.
            if (b != null) {
                i = new CachedImage((byte) 0, b);
                i.resourceId = id;
                i.refCount ++;
            }
        }

        return i;
    }

    public final String getName() {
        return name;
    }

    public final String getSubKey() {
        return subKey;
    }

    public final int getDensity(){
        return bitmap != null ? bitmap.getDensity() : 160;
    }
    /**
     * Loads a resource image with the given transform applied, reusing a cached one.
     */
    public static CachedImage fromResourceTransformed(int resource, byte transform) {
        // Code 0 delegates to fromResource. Otherwise a type 6 entry with the same resource and
        // code is reused. If none exists, the source is loaded, drawn once through the transform
        // into a new bitmap and released, so the result owns its own pixels and the source is
        // recycled unless another holder keeps it.
        CachedImage i = null;
        if (transform == 0){
            i = fromResource(resource);
        } else {
            if (!cachedImages.isEmpty()) {
                for (int idx = 0; idx < cachedImages.size(); idx++) {
                    i = (CachedImage) (cachedImages.elementAt(idx));
                    if (i.type == 6 && i.resourceId == resource && i.transform == transform) {
                        break;
                    }
                    i = null;
                }
            }

            if (i != null) {
                i.refCount ++;
            } else {
                i = CachedImage.fromResource(resource);
                if (i == null) {
                    return null;
                }
                // To flip an image, we create a new one in which we draw the original
                // transformed, and then forget about the untransformed one.
                int bw = i.bitmap != null ? i.bitmap.getWidth() : 0;
                int bh = i.bitmap != null ? i.bitmap.getHeight() : 0;
                // Codes 4 to 7 swap the sides: a 40 by 60 source with code 5 gives a 60 by 40
                // bitmap.
                Bitmap newBitmap = Bitmap.createBitmap(transform >= 4 ? bh : bw, transform >= 4 ? bw : bh,
                                                       Bitmap.Config.ARGB_8888);
                // Anchor 9 sets none of the anchor bits, so the transformed image fills the new
                // bitmap from its top-left corner.
                i.drawWithTransform(new Canvas(newBitmap), transform, 0, 0, 9, ScreenMetrics.paint);
                i.release();
                i = new CachedImage((byte) 6, newBitmap);
                i.resourceId = resource;
                i.transform = transform;
                i.refCount++;
            }
        }
        return i;
    }

 
    /**
     * Creates an empty image.
     */

    public static CachedImage create(int width, int height) {
        // Creates a blank ARGB_8888 bitmap of the given size. Type 2 entries are never looked up,
        // so each call gives a new image.
        CachedImage i = new CachedImage((byte) 2, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        i.name = null;
        i.refCount ++;
        return i;
    }

    /**
     * Wraps an existing bitmap.
     */
    public static CachedImage fromBitmap(Bitmap bitmap) {
        // Refuses null or recycled bitmaps. The bitmap is wrapped as is, so the caller's bitmap is
        // recycled when this image's count reaches zero.
        if (bitmap == null || bitmap.isRecycled()){
            return null;
        }
        CachedImage i = new CachedImage((byte) 8, bitmap);
        i.refCount ++;
        return i;
    }


    /**
     * Creates an image from an input stream.
     */
    public static CachedImage fromStream(InputStream s, String name) {
        CachedImage i = null;
        if (s == null) {
            return null;
        }
        // With a non-null name, an existing type 4 entry of that name is returned and the stream
        // is not read. A null name always decodes anew.
        if (name != null) {
            if (name != null) {
                for (int idx = 0; idx < cachedImages.size(); idx++) {
                    i = (CachedImage) (cachedImages.get(idx));
                    if (i.type == 4 && name.equals(i.name)) {
                        i.refCount ++;
                        return i;
                    }
                    i = null;
                }
            }
        }

        // If decoding fails, the image still registers with a null bitmap and the given name, and
        // later calls with that name return it.
        i = new CachedImage((byte) 4, BitmapFactory.decodeStream(s));
        i.name = name;
        i.refCount ++;
        return i;
    }

    /**
     * Copies the image, mirrored left to right, into a new ARGB_8888 bitmap of the same size. The
     * copy is tagged type 6 but keeps transform 0, so fromResourceTransformed, which matches only
     * non-zero codes, never returns it. The count of src is left unchanged.
     */
    public static CachedImage flipHorizontal(CachedImage src) {
        CachedImage i = null;
        if (src == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(src.bitmap != null ? src.bitmap.getWidth() : 0, src.bitmap != null ? src.bitmap.getHeight() : 0,
                                               Bitmap.Config.ARGB_8888);
        i = new CachedImage((byte) 6, newBitmap);
        src.drawWithTransform(i.getCanvas(), (byte) 2, 0, 0, 9, ScreenMetrics.paint);
        i.refCount ++;
        return i;
    }

    /**
     * Copies src into a new bitmap drawn with alpha set to transformation, which Paint reads on a
     * 0 to 255 scale; 128 gives roughly half-transparent pixels.
     */
    public static CachedImage withAlpha(CachedImage src, int transformation) {
        CachedImage i = null;
        if (src == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(src.bitmap != null ? src.bitmap.getWidth() : 0, src.bitmap != null ? src.bitmap.getHeight() : 0,
                                               Bitmap.Config.ARGB_8888);
        i = new CachedImage((byte) 7, newBitmap);
        // The shared paint is changed for this draw and set back to 255 afterwards, not to
        // whatever alpha it held before.
        ScreenMetrics.paint.setAlpha(transformation);
        Canvas canvas = i.getCanvas();
        if (src.bitmap != null) {
            canvas.drawBitmap(src.bitmap, 0, 0, ScreenMetrics.paint);
        }
        ScreenMetrics.paint.setAlpha(255);
        i.refCount ++;
        return i;
    }

    /**
     * Creates an image from encoded image data.
     */
    public static CachedImage fromBytes(byte[] data, int length) {
        return fromNamedBytes(data, length, null, null);
    }

    /**
     * Creates an image from encoded image data, reusing a cached one with the same name and sub key.
     */
    public static CachedImage fromNamedBytes(byte[] data, int length, String name, String subKey) {
        CachedImage i = null;
        // Rejects null data or a length longer than the array.
        if (data == null || data.length < length) {
            return null;
        }
        // Blank names and sub keys count as absent.
        if (name != null && name.trim().length() <= 0) {
            name = null;
        }
        if (subKey != null && subKey.trim().length() <= 0) {
            subKey = null;
        }
        // A match needs a type 3 entry with an equal non-null name and a sub key that is equal or
        // absent on both sides. A call with only a sub key therefore scans but never matches.
        if (name != null || subKey != null) {
            for (int idx = 0; idx < cachedImages.size(); idx++) {
                i = (CachedImage) (cachedImages.get(idx));
                if (i.type == 3 && name != null && name.equals(i.name)
                        && (subKey == null && i.subKey == null || subKey != null && subKey.equals(i.subKey))) {
                    i.refCount ++;
                    return i;
                }
                i = null;
            }
        }

        // Larger data is decoded at a reduced size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Thresholds use the array's length, not the length argument. Below 100 KB the full size
        // is kept. 200 KB of data, for example, falls below 300 KB and gets sample size 4,
        // decoding at about a quarter of the width and height.
        if (data.length < 20480) {
            options.inSampleSize = 1;
        } else if (data.length < 51200) {
            options.inSampleSize = 1;
        } else if (data.length < 102400) {
            options.inSampleSize = 1;
        } else if (data.length < 307200) {
            options.inSampleSize = 4;
        } else if (data.length < 819200) {
            options.inSampleSize = 6;
        } else if (data.length < 1048576) {
            options.inSampleSize = 8;
        } else {
            options.inSampleSize = 10;
        }
        // Type 3 images are registered under the given keys even when decoding fails and leaves
        // the bitmap null.
        i = new CachedImage((byte) 3, BitmapFactory.decodeByteArray(data, 0, length, options));
        i.name = name;
        i.subKey = subKey;
        i.refCount ++;
        return i;
    }

    /**
     * Stacks the images of several resources, each centred, into one bitmap as large as the widest
     * and tallest of them. The result is cached as a type 1 image keyed by the id sequence.
     */
    public static CachedImage combineResources(int[] ids) {
        CachedImage i = null;
        if (ids == null || ids.length == 0){
            return null;
        }
        if (!cachedImages.isEmpty()) {
            for (int idx = 0; idx < cachedImages.size(); idx++) {
                i = (CachedImage) (cachedImages.elementAt(idx));
                if (i.type == 1) {
                    boolean equal = false;
                    int[] allIds = i.resourceIds;
                    if (ids == null && allIds == null) {
                        equal = true;
                    } else if (ids != null && allIds != null && ids.length == allIds.length) {
                            equal = true;
                            // Ids must match in the same order; the same ids in another order
                            // build a new image.
                            for (int j = 0; j < ids.length; j++) {
                                if (ids[j] != allIds[j]) {
                                    equal = false;
                                    break;
                                }
                            }
                    }
                    if (equal && (i.mode == 36)) {
                        break;
                    }
                }
                i = null;
            }
        }

        if (i != null) {
            i.refCount ++;
        } else {
            int maxWidth = 0;
            int maxHeight = 0;
            int imageIdxOfMaxWidth = 0;
            int imageIdxOfMaxHeight = 0;
            CachedImage[] allImages = new CachedImage[ids.length];
            for (int idx = 0; idx < ids.length; idx++) {
                // Each component is loaded through fromResource, which adds a holder; ids that
                // fail to load are logged and skipped.
                allImages[idx] = CachedImage.fromResource(ids[idx]);
                if (allImages[idx] == null) {
                    Log.w("Image", "get image error! id = " + ids[idx]);
                    continue;
                }
                // The width and height maxima may come from different images: 30 by 80 and 60 by
                // 20 give a 60 by 80 result.
                if (maxWidth < (allImages[idx].bitmap != null ? allImages[idx].bitmap.getWidth() : 0)){
                    imageIdxOfMaxWidth = idx;
                    maxWidth = allImages[idx].bitmap != null ? allImages[idx].bitmap.getWidth() : 0;
                }
                if (maxHeight < (allImages[idx].bitmap != null ? allImages[idx].bitmap.getHeight() : 0)){
                    imageIdxOfMaxHeight = idx;
                    maxHeight = allImages[idx].bitmap != null ? allImages[idx].bitmap.getHeight() : 0;
                }
            }

            // If nothing decoded, no image is built, and null is returned after the loaded
            // components are released.
            if (maxWidth != 0 && maxHeight != 0){
                int centerX = maxWidth >> 1;
                int centerY = maxHeight >> 1;
                Bitmap resultBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                i = new CachedImage((byte) 1, resultBitmap);
                i.resourceIds = ids;
                i.mode = 36;
                i.refCount ++;
                Canvas g = i.getCanvas();
                for (int idx = 0; idx < allImages.length; idx++) {
                    if (allImages[idx] == null) {
                        continue;
                    }
                    // Anchor 36 is bits 4 and 0x20, so each component is centred on the middle of
                    // the result.
                    allImages[idx].drawAligned(g, centerX, centerY, 36, ScreenMetrics.paint);
                    // The result's density is raised to the highest density among the widest and
                    // tallest components; the other components do not affect it.
                    if (idx == imageIdxOfMaxWidth || idx == imageIdxOfMaxHeight){
                        int dpi = allImages[idx].getDensity();
                        if (dpi > resultBitmap.getDensity()){
                            resultBitmap.setDensity(dpi);
                        }
                    }
                }
            }

            // The components are already drawn into the result, so the holders taken above are
            // given back. Each is recycled unless it is held elsewhere.
            for (int idx = 0; idx < allImages.length; idx++) {
                if (allImages[idx] == null) {
                    continue;
                }
                allImages[idx].release();
            }
        }
        return i;
    }

    public final boolean hasBitmap(){
        return bitmap != null;
    }
    /**
     * Fills the rectangle with copies of the bitmap, clipped to it, starting at (x, y).
     */
    public final void drawTiled(Canvas canvas, int x, int y, int width, int height, Paint paint){

        if ((width <= 0) || (height <= 0) || bitmap == null){
            return;
        }
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(x, y, x+width,
                        y+height);
        // Alternate rows and columns are mirrored so neighbouring tiles join seamlessly.
        boolean originRotated = false;
        int yPos = y;
        int xPos = x;

        // Columns alternate between plain and mirrored left to right, and each new row flips the
        // pattern vertically. Row 0 reads plain, mirrored, plain, and row 1 reads flipped, rotated
        // 180 degrees, flipped.
        while (yPos < y+height) {
            boolean rotated = false;
            // Steps by the full bitmap width; partial tiles at the right and bottom edges are cut
            // off by the clip.
            for (; xPos < x+width; xPos += bitmap != null ? bitmap.getWidth() : 0) {
                if (rotated) {
                    if (originRotated) {
                        drawWithTransform(canvas, (byte) 3, xPos, yPos, 9, paint);
                    } else {
                        drawWithTransform(canvas, (byte) 2, xPos, yPos, 9, paint);
                    }
                } else {
                    if (originRotated) {
                        drawWithTransform(canvas, (byte) 1, xPos, yPos, 9, paint);
                    } else {
                        drawAligned(canvas, xPos, yPos, 9, paint);
                    }
                }
                rotated = !rotated;
            }
            yPos += bitmap != null ? bitmap.getHeight() : 0;
            originRotated = !originRotated;
            xPos = x;
        }
        canvas.restore();

    }

    public final int getWidth(){
        return  bitmap != null ? bitmap.getWidth() : 0;
    }
    public final int getHeight(){
        return  bitmap != null ? bitmap.getHeight() : 0;
    }
    /**
     * Stretches the image to w by h using the nine-patch chunk when one exists. Otherwise it
     * scales the whole bitmap into the rectangle through drawRegion.
     */
    public final void drawNinePatch(Canvas canvas, int x, int y, int w, int h, Paint paint){
        if (w <= 0 || h <= 0){
            return;
        }
        if (ninePatch != null){
            dstRect.set(x, y, x+w, y+h);
            ninePatch.draw(canvas, dstRect, paint);
        } else {
            drawRegion(canvas, 0, 0, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0,
                    x, y, w, h,paint);
        }
    }

    /**
     * Converts the image to grayscale.
     */
    public static CachedImage grayscale(CachedImage src) {
        CachedImage i = null;
        if (src == null) {
            return null;
        }


        Bitmap newBitmap = Bitmap.createBitmap(src.bitmap != null ? src.bitmap.getWidth() : 0, src.bitmap != null ? src.bitmap.getHeight() : 0,
                                               Bitmap.Config.ARGB_4444);
        i = new CachedImage((byte) 5, newBitmap);
        ColorMatrix cm = new ColorMatrix();

        // Saturation 0 turns each pixel into its luminance.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        // The filter is set on the shared paint for this single draw and cleared afterwards.
        ScreenMetrics.paint.setColorFilter(cf);
        Canvas canvas = i.getCanvas();
        if (src.bitmap != null) {
            canvas.drawBitmap(src.bitmap, 0, 0, ScreenMetrics.paint);
        }
        ScreenMetrics.paint.setColorFilter(null);
        i.refCount ++;
        return i;
    }

    /**
     * Gives back one holder, and nothing changes while others remain. At zero, the bitmap and
     * every cached transformed copy are recycled, the fields are reset and the entry leaves
     * cachedImages. Lookups then stop returning it, and the checked draw methods do nothing.
     */
    public final void release(){
        refCount --;
        if (refCount > 0){
            return;
        }


        ninePatch = null;
        if (bitmap != null) {
            if (!bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null;
        }
        canvas = null;
        resourceId = -1;
        resourceIds = null;
        transform = 0;
        mode = 0;
        name = null;
        if (transformCache != null && transformCache.size() > 0){
            Bitmap[] bits = new Bitmap[transformCache.size()];
            transformCache.values().toArray(bits);

            for(int i = bits.length-1 ; i >= 0 ; i--){
                if (bits[i] != null && !bits[i].isRecycled()){
                    bits[i].recycle();
                }
            }
            transformCache.clear();
        }
        cachedImages.remove(this);
    }
    /**
     * Returns a new Vector holding the current type 3 and type 4 images that have a name. The
     * images do not gain a holder.
     */
    public static Vector getNamedImages(){
        Vector list = new Vector();
        for (int i = 0 ; i < cachedImages.size() ; i++){
            CachedImage img = (CachedImage)cachedImages.get(i);
            if ((img.type == 3 || img.type == 4) && img.name != null){
                list.add(img);
            }
        }
        return list;
    }
}
