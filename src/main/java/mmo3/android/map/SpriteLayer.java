/*
 * Map layer holding a flat list of placed sprites, each with a position, an index into the map's
 * npcs images and a frame. readFrom fills the four parallel arrays. drawArea clips to the visible
 * part of the map, draws every sprite that overlaps it and then puts the earlier clip back.
 */
package mmo3.android.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.DataInputStream;
import java.io.IOException;

import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;

public final class SpriteLayer extends MapLayer {
	private static Rect savedClip = new Rect();

	public short[] xs = null;
	public short[] ys = null;
	public int[] spriteIndex = null;
	public byte[] frame = null;

	public SpriteLayer(final byte layer, final WorldMap map) {
		super(layer, map);
	}

	@Override
	public final void drawArea(final Canvas canvas, final int viewX, final int viewY, final int width, final int height, final int x, final int y) {
		// The clip is saved into a shared static Rect and restored with REPLACE at the end,
		// because the REPLACE clip below discards it.
		canvas.getClipBounds(savedClip);
		// The area is trimmed where the map ends before the screen does; e.g. map width 1000,
		// viewX 800, x 0 and width 480 give 200.
		final int drawWidth = Math.min(map.getPixelWidth() - viewX + x, width);
		final int drawHeight = Math.min(map.getPixelHeight() - viewY + y, height);
		canvas.clipRect(x, y, x + drawWidth, y + drawHeight, Region.Op.REPLACE);

		for (int i=0; i<spriteIndex.length; i++) {
			// readFrom stores unsigned bytes, so indexes from the stream lie in 0 to 255.
			if (spriteIndex[i] >= 0) {
				final CachedImage image = map.npcs[spriteIndex[i]].image;
				if (image != null) {
					final int drawX = xs[i] - viewX;
					final int drawY = ys[i] - viewY;
					if (image.getWidth() + drawX > 0 && drawX - image.getWidth() < drawWidth
							&& image.getHeight() + drawY > 0 && drawY < drawHeight) {
						image.drawWithTransform(canvas, frame[i], drawX + x, drawY + y, 9, ScreenMetrics.paint);
					}
				}
			}
		}

		canvas.clipRect(savedClip, Region.Op.REPLACE);
	}

	@Override
	public final void readFrom(final DataInputStream in) throws IOException {
		// A count comes first, then per sprite x and y as shorts, an unsigned image index byte and
		// a signed frame byte.
		final short count = in.readShort();
		xs = new short[count];
		ys = new short[count];
		spriteIndex = new int[count];
		frame = new byte[count];

		for (int i=0; i<count; i++) {
			xs[i] = in.readShort();
			ys[i] = in.readShort();
			spriteIndex[i] = in.readUnsignedByte();
			frame[i] = in.readByte();
		}

	}
}
