/*
 * Map layer that draws the tile grid. readFrom turns one byte per cell into three bytes through
 * map.locateCell. drawArea visits only the cells that meet the view, resolves each cell's image
 * through map.regions and map.npcs, and draws the tile-sized slice of that image at the cell's
 * screen position, restoring the earlier clip afterwards.
 */
package mmo3.android.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.DataInputStream;
import java.io.IOException;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;

public final class TileLayer extends MapLayer {
	private static Rect savedClip = new Rect();
	private byte[] tileIds = null;
	public TileLayer(final WorldMap map) {
		super(2, map);
	}

	@Override
	public final void drawArea(final Canvas canvas, final int viewX, final int viewY, final int width, final int height, final int x, final int y) {
		// An empty area or a map without images draws nothing and leaves the clip untouched.
		if (width * height == 0 || map.npcs == null) return;
		canvas.getClipBounds(savedClip);
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
		final int start = Math.max(0, viewX / WorldMap.tileWidth);
		final int top = Math.max(0, viewY / WorldMap.tileHeight);
		// One extra column and row are taken so partly visible cells at the right and bottom edges
		// are drawn, clamped to the grid; e.g. viewX 100, width 480 and tileWidth 32 give columns
		// 3 to 18.
		final int end = Math.min(map.widthTiles, (viewX + width) / WorldMap.tileWidth + 1);
		final int bottom = Math.min(map.heightTiles, (viewY + height) / WorldMap.tileHeight + 1);

		// the last resolved image is reused when a tile's region is out of range
		CachedImage last = null;

		int drawY = top * WorldMap.tileHeight + y - viewY;

		for (int i=top; i<bottom; i++) {
			int drawX = start * WorldMap.tileWidth + x - viewX;

			for (int j=start; j<end; j++) {
				// Cells are stored row by row, three bytes each: the first selects a group of four
				// entries in map.regions, the second and third give the slice's column and row
				// inside the image, scaled by the tile size.
				final int index = (i * map.widthTiles + j) * 3;
				final int coordsCache = Layout.toUnsigned((int) tileIds[index]);
				int subIndex = coordsCache * 4;
				// A first byte of 255 marks an empty cell; drawX still advances so the following
				// cells stay in place.
				if (subIndex < 0 || subIndex == 255 * 4) {
					drawX += WorldMap.tileWidth;
					continue;
				}
				if (subIndex >= 0 && subIndex < map.regions.length) {
					if (map.regions[subIndex] >= 0 && map.regions[subIndex] < map.npcs.length)
						last = map.npcs[map.regions[subIndex]].image;
				}
				if (last != null) {
					// The fourth entry of the region group supplies the frame passed to
					// drawTransformed.
					byte frame = (byte) map.regions[subIndex + 3];
					last.drawTransformed(canvas, frame, tileIds[index + 1] * WorldMap.tileWidth, WorldMap.tileHeight * tileIds[index + 2],
							WorldMap.tileWidth, WorldMap.tileHeight, drawX, drawY, ScreenMetrics.paint, 9);

				}

				drawX += WorldMap.tileWidth;
			}
			drawY += WorldMap.tileHeight;
		}

		canvas.clipRect(savedClip, Region.Op.REPLACE);
	}

	@Override
	public final void readFrom(final DataInputStream dis) throws IOException {
		// Three bytes are kept per cell, which is why drawArea multiplies the cell index by three.
		tileIds = new byte[map.heightTiles * 3 * map.widthTiles];
		for (int i=0; i<tileIds.length; i+=3) {
			final byte index = dis.readByte();
			final byte[] coords = map.locateCell(index);
			System.arraycopy(coords, 0, tileIds, i, 3);
		}
	}

}
