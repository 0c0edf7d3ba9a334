/*
 * Holds one sprite frame as a list of parts; each part is a region of a sprite sheet placed at a
 * byte offset with a flip code. readParts fills the parallel part arrays from a stream and
 * resolves each stored source id to a sheet index through the given pairs. drawParts, getWidth,
 * getHeight and getExtent then look those regions up in imageLoader.sheets. A part whose sheet
 * slot is null does not widen the measured bounds and is not drawn.
 */
package mmo3.android.image;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

import mmo3.android.archive.Layout;

public final class FramePart {
    private int frameIndex = -1;
    private byte[] partIds = null;
    private byte[] partFrames = null;
    private byte[] partX = null;
    private byte[] partY = null;
    private byte[] partFlips = null;

    public FramePart(int index) {
        this.frameIndex = index;
    }

    /**
     * Measures the horizontal span of all parts. Each part is centred on its partX, with half its
     * sheet region width on either side, and the span always includes 0. Example: a part at x -4
     * with width 10 covers -9..1, and one at x 6 with width 4 covers 4..8. That gives min -9 and
     * max 8, so the result is 17.
     */
    public final int getWidth(ImageLoader imageLoader) {
        if (this.partIds == null || imageLoader == null || imageLoader.sheets == null) {
            return 0;
        }

        SpriteSheet[] sheets = imageLoader.sheets;
        int minX = 0;
        int maxX = 0;

        for (int i = 0; i < this.partIds.length; i++) {
            SpriteSheet sheet = sheets[this.partIds[i]];
            if (sheet != null) {
                int width = sheet.getPartWidth(this.partFrames[i], this.partFlips[i]) >> 1;
                minX = Math.min(this.partX[i] - width, minX);
                maxX = Math.max(this.partX[i] + width, maxX);
            }
        }

        return Math.abs(minX - maxX);
    }

    /**
     * When inverse is set, the part's x offset and the sheet's x offset are subtracted from x
     * instead of added, which mirrors the layout around x. The y placement is the same either way.
     */
    public final void drawParts(Canvas canvas, int x, int y, boolean inverse, ImageLoader imageLoader, Paint paint) {
        SpriteSheet[] sheets = imageLoader.sheets;
        if (this.partFrames == null || this.partIds == null || sheets == null) {
            return;
        }

        for (int i = 0; i < this.partIds.length; i++) {
            SpriteSheet sheet = sheets[this.partIds[i]];
            if (sheet != null && sheet.isLoaded()) {
                int partDrawX;
                if (inverse) {
                    partDrawX = x - this.partX[i] - sheet.getOffsetX(this.partFrames[i], this.partFlips[i]);
                } else {
                    partDrawX = this.partX[i] + x + sheet.getOffsetX(this.partFrames[i], this.partFlips[i]);
                }
                int partDrawY = this.partY[i] + y + sheet.getOffsetY(this.partFrames[i], this.partFlips[i]);
                // An exception while drawing one part is discarded, so the remaining parts still
                // draw.
                try {
                    sheet.draw(canvas, this.partFrames[i], partDrawX, partDrawY, inverse, this.partFlips[i], paint);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each part takes five bytes: region index, source id, x, y and a transform code. The first
     * matching pair sets the sheet index; a source id with no match leaves it at 0. An IOException
     * leaves the arrays partly filled.
     */
    public final void readParts(DataInputStream inputStream, byte[] priorIds) {
        try {
            short partCount = Layout.toShort(inputStream.readByte());
            if (partCount <= 0) {
                return;
            }

            this.partFrames = new byte[partCount];
            this.partIds = new byte[partCount];
            this.partX = new byte[partCount];
            this.partY = new byte[partCount];
            this.partFlips = new byte[partCount];

            for (int i = 0; i < partCount; i++) {
                byte frameIndex = inputStream.readByte();
                byte sourceId = inputStream.readByte();
                // priorIds holds (sheet index, source id) pairs
                for (int j = 0; j < priorIds.length; j += 2) {
                    if (priorIds[j + 1] == sourceId) {
                        this.partIds[i] = priorIds[j];
                        break;
                    }
                }

                this.partFrames[i] = frameIndex;
                this.partX[i] = inputStream.readByte();
                this.partY[i] = inputStream.readByte();

                // map the stored transform code to the flip value used when drawing
                switch (inputStream.readByte()) {
                    // Any transform code outside 1 to 5 gives flip 0.
                    case 2:
                        this.partFlips[i] = 1;
                        break;
                    case 1:
                        this.partFlips[i] = 2;
                        break;
                    case 3:
                        this.partFlips[i] = 5;
                        break;
                    case 4:
                        this.partFlips[i] = 3;
                        break;
                    case 5:
                        this.partFlips[i] = 6;
                        break;
                    default:
                        this.partFlips[i] = 0;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getWidth on the vertical axis, using partY and the region height.
     */
    public final int getHeight(ImageLoader imageLoader) {
        if (this.partIds != null) {
            SpriteSheet[] sheets = imageLoader.sheets;
            if (sheets == null) {
                return 0;
            }

            int minY = 0;
            int maxY = 0;

            for (int i = 0; i < this.partIds.length; i++) {
                SpriteSheet sheet = sheets[this.partIds[i]];
                if (sheet != null) {
                    int height = sheet.getPartHeight(this.partFrames[i], this.partFlips[i]) >> 1;
                    minY = Math.min(minY, this.partY[i] - height);
                    maxY = Math.max(maxY, this.partY[i] + height);
                }
            }

            return Math.abs(maxY - minY);
        }

        return 0;
    }

    /**
     * Widens each part's span by its sheet x offset taken with both signs. It then subtracts the
     * first part's own offset spread from the larger sum of distances to the bounds. Example: one
     * part at x 0 with half width 5 and offset 2 gives bounds -7..7. firstX is -2 and secondX is
     * 2, so both sums are 14, and 14 minus 4 returns 10.
     */
    public final int getExtent(ImageLoader imageLoader) {
        if (this.partIds == null) {
            return 0;
        }

        SpriteSheet[] sheets = imageLoader.sheets;
        if (sheets == null) {
            return 0;
        }

        SpriteSheet lastSheet = null;
        int minX = 0;
        int maxX = 0;

        for (int i = 0; i < this.partIds.length; i++) {
            if (sheets[this.partIds[i]] != null) {
                lastSheet = sheets[this.partIds[i]];
                int halfWidth = lastSheet.getPartWidth(this.partFrames[i], this.partFlips[i]) >> 1;
                int offsetX = lastSheet.getOffsetX(this.partFrames[i], this.partFlips[i]);
                minX = Math.min(Math.min(this.partX[i] - halfWidth - offsetX, this.partX[i] - halfWidth + offsetX), minX);
                maxX = Math.max(Math.max(this.partX[i] + halfWidth - offsetX, this.partX[i] + halfWidth + offsetX), maxX);
            }
        }

        // No part had a sheet, so nothing was measured.
        if (lastSheet == null) {
            return 0;
        }
        SpriteSheet firstSheet = sheets[this.partIds[0]];
        int firstOffsetX = firstSheet != null ? firstSheet.getOffsetX(this.partFrames[0], this.partFlips[0]) : 0;
        int firstX = this.partX[0] - firstOffsetX;
        int secondX = this.partX[0] + firstOffsetX;
        int spanLeft = Math.abs(firstX - minX) + Math.abs(secondX - minX);
        return Math.max(spanLeft, Math.abs(secondX - maxX) + Math.abs(firstX - maxX)) - Math.abs(secondX - firstX);
    }
}
