/*
 * Base for map layers: each subclass loads its data from a stream in readFrom and paints in
 * drawArea, which draw calls with the map's view origin and offset and the static screen size.
 */
package mmo3.android.map;

import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class MapLayer {
	public int layerId = -1;
	public WorldMap map = null;

	public MapLayer(final int layer, final WorldMap map) {
		layerId = layer;
		this.map = map;
	}
	
	public abstract void readFrom(DataInputStream in) throws IOException;
	
	public final void draw(final Canvas canvas) {
		drawArea(canvas, map.viewX, map.viewY, WorldMap.screenWidth, WorldMap.screenHeight, map.offsetX, map.offsetY);
	}
			
	public abstract void drawArea(Canvas canvas, int viewX, int viewY, int width, int height, int x, int y);
}
