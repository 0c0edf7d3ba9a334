/*
 * Loads a tile map from a binary stream and renders it, reads and writes a one-bit-per-tile walk
 * grid, and answers movement questions on that grid. Drawing runs through a shared off-screen
 * buffer used as a wrap-around ring: when the view scrolls by less than the buffer size, only the
 * newly exposed strips are filled and repainted, and the four quadrants are then blitted so the
 * ring's origin lands at the screen corner. Layers from the first type-4 layer onward skip the
 * buffer and are drawn straight to the canvas each frame, followed by the cursor, labels, icons
 * and rising texts. Tile size, screen size and the buffer are static, so every map shares them. A
 * hero must exist in GameState before load runs, and setScreenBuffer must install a buffer before
 * draw is called.
 */
package mmo3.android.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.Npc;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.PackedArchive;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.ResourceRef;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import game.main.MainActivity;

/**
 * Tile and screen sizes and the ring buffer are static, so loading or resizing for one map changes
 * the pixel geometry seen by every instance.
 */
public final class WorldMap {
    public static int tileSize = 0;
    /**
     * Overwritten by load from the map stream; all pixel/tile conversions in this class divide by
     * these two values.
     */
    public static int tileWidth = 24;
    public static int tileHeight = 24;
    private static byte pulseSize = 9;
    /**
     * Starts from ScreenMetrics and is replaced by the buffer size in setScreenBuffer;
     * drawFrozenFrame and drawBackground swap screenHeight briefly and restore it.
     */
    public static int screenWidth = ScreenMetrics.usableWidth;
    public static int screenHeight = ScreenMetrics.usableHeight;
    /**
     * The ring buffer shared by all maps; draw dereferences it without a null check, so
     * setScreenBuffer must run first and releaseBuffers leaves draw unusable until it runs again.
     */
    public static CachedImage screenBuffer = null;
    protected static Canvas bufferCanvas = null;
    private static int depthLimit = 4;
    /**
     * Pixel position of the walk target; only set when setTarget lands on a walkable tile, and
     * only drawn while hasTarget is true.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Reused between findPath calls to avoid reallocation; each element is an int[4] of {x, y,
     * cost, back-direction}.
     */
    private Vector openNodes;
    private Vector closedNodes;
    public boolean needsRedraw;
    /**
     * Cleared while drawFrozenFrame, drawBackground and drawAll paint layers, and set back to true
     * afterwards.
     */
    public boolean drawing;
    public boolean visible;
    /**
     * Centering offsets used when the map is narrower or shorter than the screen; zero otherwise.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Starts at -1, which isBattleMap, isNormalMap and isDungeon all treat as a plain map.
     */
    public int selectedId;
    public String name;
    /**
     * The name with any text from the full-width "（Lv" marker onward removed; equals name when the
     * marker is absent.
     */
    public String displayName;
    /**
     * isOutdoor tests the value 1 and isNoFly the value 16 of this bit set.
     */
    public short flags;
    public byte type;
    /**
     * Pixel coordinates of the view's top-left corner in map space; setViewX and setViewY clamp
     * them with Layout.clamp against the map size minus the screen size.
     */
    public int viewX;
    public int viewY;
    /**
     * Read as signed bytes, so the stream format caps a map at 127 tiles per side.
     */
    public int widthTiles;
    public int heightTiles;
    /**
     * ARGB fill color; load ORs in -16777216 so the alpha byte is always fully set, whatever the
     * stream holds.
     */
    private int backgroundColor;
    /**
     * Image references for the map; each has a path and a suffix that resolveNames fills with
     * bytes from packed archives.
     */
    public ResourceRef[] npcs;
    /**
     * Four unsigned bytes per region; locateCell reads the second as a column count and the third
     * as a row count and lays regions end to end.
     */
    protected int[] regions;
    // One bit per tile, row by row; a set bit marks a blocked tile.
    private byte[] walkMap;
    /**
     * Drawn in array order; layerId 4 marks where rendering switches from the ring buffer to the
     * live canvas.
     */
    private MapLayer[] layers;
    /**
     * Capped at 22 tiles in load, which is also the minimap window width in tiles.
     */
    private int visibleTilesX;
    private int visibleTilesY;
    /**
     * Tile coordinates of the top-left of a 22-tile window kept around the hero by
     * updateScrollBounds.
     */
    public int cameraX;
    public int cameraY;
    public int zoom;
    /**
     * Horizontal padding in minimap pixels (3 per tile) that centers a narrow map inside a
     * 22-tile-wide area.
     */
    public int leftPad;
    public int anchorX;
    public int topPad;
    private int scrollOffset;
    private int rightEdge;
    private int pendingCount;
    /**
     * Bitmap of 3x3 pixels per tile filled by drawMiniMap; allocated by load and freed by recycle.
     */
    public CachedImage miniMapBuffer;
    public Canvas miniMapCanvas;
    /**
     * Buffer pixel that currently corresponds to the view's top-left; draw advances it by the
     * scroll delta modulo the buffer size.
     */
    public int wrapX;
    public int wrapY;
    /**
     * View position at the previous draw; the difference to viewX/viewY is the scroll delta that
     * decides how much of the buffer to repaint.
     */
    public int lastViewX;
    public int lastViewY;
    /**
     * Starts true so the first draw repaints the whole buffer; draw clears it after each frame.
     */
    public boolean forceRedraw;
    /**
     * Counts 0 to 15 and wraps, advanced once per visible draw.
     */
    public int frame;
    /**
     * Each entry is an Object[] of {RichText, Short rise}; drawMarkers raises the rise each frame
     * and drops the entry when it reaches fadeEnd.
     */
    private Vector damageTexts;
    private Vector bottomTexts;
    private boolean hasTarget;
    public final int fadeDuration;
    private Paint fillPaint;
    private TextPaint textPaint;
    /**
     * Derived from the static tileHeight at construction time; load constructs the map before
     * reading the new tile height, so a map's text timing uses the size that was in effect when it
     * was created.
     */
    private final int fadeStep;
    private final int fadeEnd;
    private final int alphaStep;
    /**
     * Reused by buildPath to collect directions in reverse before they are copied out.
     */
    private Vector path;

    /**
     * Sets every field to its empty-map value; load and loadWorldMap overwrite most of them from
     * the stream.
     */
    public WorldMap() {
        this.needsRedraw = false;
        this.drawing = true;
        this.visible = true;
        this.offsetX = 0;
        this.offsetY = 0;
        this.selectedId = -1;
        // The name comes from a string resource, so MainActivity.instance must already exist when
        // any map is constructed.
        this.name = MainActivity.instance.getString(R.string.empty_string);
        this.displayName = name;
        this.flags = 0;
        this.type = (byte)0;
        this.viewX = 0;
        this.viewY = 0;
        this.widthTiles = 0;
        this.heightTiles = 0;
        this.backgroundColor = -16442356;
        this.npcs = null;
        this.regions = null;
        this.walkMap = null;
        this.layers = null;
        // 22 is the widest window in tiles; load narrows it for smaller maps.
        this.visibleTilesX = 22;
        this.visibleTilesY = 22;
        this.cameraX = 0;
        this.cameraY = 0;
        this.zoom = 0;
        this.leftPad = 0;
        this.anchorX = 0;
        this.topPad = 0;
        this.scrollOffset = 0;
        this.rightEdge = 0;
        this.pendingCount = 0;
        this.miniMapBuffer = null;
        this.miniMapCanvas = null;
        this.wrapX = 0;
        this.wrapY = 0;
        this.lastViewX = 0;
        this.lastViewY = 0;
        // A fresh map has no valid buffer content, so the first draw must take the full-repaint
        // branch.
        this.forceRedraw = true;
        this.frame = 0;
        this.damageTexts = new Vector();
        this.bottomTexts = new Vector();
        this.hasTarget = false;
        this.fadeDuration = 67;
        this.fillPaint = new Paint(1);
        this.textPaint = new TextPaint(1);
        // With tileHeight 24 and Layout.padding 4, fadeStep is 1, fadeEnd is 32 and alphaStep is 7
        // (255 / 32), so a text rises 1 pixel per draw over 32 draws; a tileHeight below 16 gives
        // a step of 0.
        this.fadeStep = WorldMap.tileHeight >> 4;
        this.fadeEnd = WorldMap.tileHeight + (Layout.padding << 1);
        this.alphaStep = 255 / this.fadeEnd;
        this.path = null;
    }

    /**
     * Picks the packed-archive name for a resource: names with the w_ or g_ resource prefix get a
     * numbered archive from makeNumberedName, anything else gets the m_s name. The name is
     * returned only when GameState.archiveIndex.hasEntryEndingWith accepts the archive name plus
     * the pak_end suffix for this resource; otherwise, and for a null input, it returns null.
     */
    private static String toPakName(String resourceName) {
        String pakName = null;
        if (resourceName != null) {
            if (resourceName.startsWith(MainActivity.instance.getString(R.string.w_))) {
                pakName = makeNumberedName(resourceName, MainActivity.instance.getString(R.string.m_w_));
            } else if (resourceName.startsWith(MainActivity.instance.getString(R.string.g_))) {
                pakName = makeNumberedName(resourceName, MainActivity.instance.getString(R.string.m_g_));
            } else {
                pakName = MainActivity.instance.getString(R.string.m_s);
            }
        }
        // A null pakName short-circuits the lookup, so a prefixed name without a usable number
        // yields null instead of a name like the m_s archive.
        if (pakName != null && GameState.archiveIndex.hasEntryEndingWith(pakName + MainActivity.instance.getString(R.string.pak_end), resourceName)) {
            return pakName;
        }
        return null;
    }

    /**
     * Takes the number between the first and second R.string.underline separator of the normalized
     * name (or up to the end when there is only one separator) and appends that number divided by
     * 100 to the prefix. For digits 1234 the result is prefix followed by 12, and for 99 it is
     * prefix followed by 0. No separator, or text that is not a number, gives null; parse failures
     * are printed and swallowed.
     */
    private static String makeNumberedName(String resourceName, String prefix) {
        String result = null;
        String normalized = Layout.normalizeName(resourceName);
        int first = normalized.indexOf(MainActivity.instance.getString(R.string.underline));
        if (first >= 0) {
            int second = normalized.indexOf(MainActivity.instance.getString(R.string.underline), first + 1);
            if (second < 0) {
                second = normalized.length();
            }
            try {
                result = prefix + (Integer.parseInt(normalized.substring(first + 1, second)) / 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads a map in fixed order: name, flags, type, tile width and height, size in tiles,
     * background color, image references, regions, walk bits and layers. The stream must match
     * this order exactly because there are no field markers. Any IOException, including an unknown
     * layer type, makes it return null, so callers must check the result.
     */
    public static WorldMap load(DataInputStream stream) {
        WorldMap map = new WorldMap();
        try {
            map.name = stream.readUTF();
            // For a name like Forest（Lv10） the display name becomes Forest; a name without the
            // marker is shown unchanged.
            if(map.name!=null && map.name.contains("（Lv")){
                map.displayName = map.name.substring(0, map.name.indexOf("（Lv"));
            }else{
                map.displayName = map.name;
            }
            map.flags = stream.readShort();
            map.type = stream.readByte();
            // These writes change the static tile size for every map at once, before the rest of
            // this map is read.
            WorldMap.tileWidth = stream.readByte();
            WorldMap.tileHeight = stream.readByte();
            map.widthTiles = stream.readByte();
            map.heightTiles = stream.readByte();
            map.backgroundColor = stream.readInt() | -16777216;
            int rows = map.heightTiles;
            int columns = map.widthTiles;
            // Example: a 30 by 16 tile map gets a 22 by 16 visible window.
            map.visibleTilesX = columns > 22 ? 22 : columns;
            map.visibleTilesY = rows > 22 ? 22 : rows;
            map.topPad = 2;
            // Centers the visible columns on a 22-tile minimap at 3 pixels per tile after a
            // 2-pixel top pad; for 16 columns leftPad is 2 + (6 * 3 >> 1) = 11 and rightEdge is 11
            // + 48 = 59. updateScrollBounds then recomputes both without the pad.
            map.leftPad = map.topPad + ((22 - map.visibleTilesX) * 3 >> 1);
            map.rightEdge = map.leftPad + map.visibleTilesX * 3;
            // updateScrollBounds reads GameState.instance.player, so a hero must exist before a map is
            // loaded.
            map.updateScrollBounds();
            // Read unsigned, so up to 255 references.
            map.npcs = new ResourceRef[stream.readUnsignedByte()];

            for (int index = 0; index < map.npcs.length; ++index) {
                map.npcs[index] = new ResourceRef(stream.readUTF());
                map.npcs[index].suffix = stream.readUTF();
            }

            // Read signed, so a count byte above 127 becomes negative and the array allocation
            // throws.
            int regionCount = stream.readByte();
            map.regions = new int[regionCount * 4];
            for (int index = 0; index < regionCount; ++index) {
                map.regions[index * 4] = stream.readUnsignedByte();
                map.regions[index * 4 + 1] = stream.readUnsignedByte();
                map.regions[index * 4 + 2] = stream.readUnsignedByte();
                map.regions[index * 4 + 3] = stream.readUnsignedByte();
            }

            // The walk-bit length is given by the stream, so isWalkable and setWalkable check byte
            // indices against it before reading.
            map.walkMap = new byte[stream.readShort()];
            stream.readFully(map.walkMap);
            byte layerCount = stream.readByte();
            map.layers = new MapLayer[layerCount];

            // Each layer reads its own payload right after its type byte, so a layer's readFrom
            // must consume exactly its bytes or every later layer misreads.
            for (int index = 0; index < layerCount; ++index) {
                byte layerType = stream.readByte();
                switch (layerType) {
                    case 2:
                        map.layers[index] = new TileLayer(map);
                        break;
                    case 3:
                        map.layers[index] = new SpriteLayer(layerType, map);
                        break;
                    case 4:
                        map.layers[index] = new UnitLayer(layerType, map);
                        break;
                    default:
                        // Thrown to reach the catch below, which turns the whole load into a null
                        // result.
                        throw new IOException(MainActivity.instance.getString(R.string.unknown) + MainActivity.instance.getString(R.string.map) + MainActivity.instance.getString(R.string.unit_layer) + (int) layerType);
                }

                map.layers[index].readFrom(stream);
            }

            // Always null on a freshly built map, so each loaded map gets its own
            // 3-pixels-per-tile minimap bitmap.
            if (map.miniMapBuffer == null) {
                map.miniMapBuffer = CachedImage.create(map.widthTiles * 3, map.heightTiles * 3);
            }

            map.miniMapCanvas = map.miniMapBuffer.getCanvas();
            // Example: screenWidth 480 and a 16-tile map of 24-pixel tiles (384 pixels) give
            // offsetX (480 - 384) / 2 = 48.
            map.offsetX = WorldMap.screenWidth > map.widthTiles * WorldMap.tileWidth ? (WorldMap.screenWidth - map.widthTiles * WorldMap.tileWidth) / 2 : 0;
            map.offsetY = WorldMap.screenHeight > map.heightTiles * WorldMap.tileHeight ? (WorldMap.screenHeight - map.heightTiles * WorldMap.tileHeight) / 2 : 0;
        } catch (IOException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Adds an unseen grid cell to the open list with cost 10 times the sum of Layout.distance to
     * the start and to the target. The last element is the direction that neighbor maps back to
     * the parent cell. A cell already in either list is left as it is, so its first cost and
     * parent are never replaced by a cheaper one.
     */
    private static void addOpenNode(int x, int y, int startX, int startY, int targetX, int targetY,
            Vector open, Vector closed, int direction) {
        if (findNode(x, y, open) == null && findNode(x, y, closed) == null) {
            int[] node = new int[] { x, y, (int) ((Layout.distance(x, y, startX, startY) + Layout.distance(x, y, targetX, targetY))
                    * 10L), direction };
            open.addElement(node);
        }

    }

    /**
     * Paints the vertical strip of |deltaX| columns that a horizontal scroll exposes in the ring
     * buffer, ending at wrappedX for a rightward scroll and starting there for a leftward one.
     * Each strip is drawn as two pieces split at the wrappedY seam: buffer rows from wrappedY to
     * the bottom, then rows 0 to wrappedY. Zero delta draws nothing.
     */
    private void drawLayerVertical(MapLayer layer, int wrappedX, int wrappedY, int worldX, int worldY, int deltaX) {
        if (deltaX != 0) {
            if (deltaX > 0) {
                // The strip would start left of column 0, so the wrapped part is drawn first at
                // the buffer's right end by recursing with wrappedX set to the width. Example:
                // width 480, wrappedX 10, deltaX 30 draws 20 columns ending at 480, then the
                // remaining 10 columns ending at 10.
                if (wrappedX - deltaX < 0) {
                    this.drawLayerVertical(layer, screenBuffer.getWidth(), wrappedY, worldX - wrappedX, worldY, deltaX - wrappedX);
                    deltaX = wrappedX;
                }

                layer.drawArea(bufferCanvas, screenBuffer.getWidth() + worldX - deltaX, worldY, deltaX, screenBuffer.getHeight() - wrappedY,
                        wrappedX - deltaX, wrappedY);
                layer.drawArea(bufferCanvas, screenBuffer.getWidth() + worldX - deltaX, screenBuffer.getHeight() + worldY - wrappedY, deltaX, wrappedY,
                        wrappedX - deltaX, 0);
            } else {
                // Mirror case for a leftward scroll: a strip running past the right edge has its
                // tail drawn from column 0 by recursion, and the rest is clipped to end at the
                // buffer width.
                if (wrappedX - deltaX > screenBuffer.getWidth()) {
                    this.drawLayerVertical(layer, 0, wrappedY, worldX + screenBuffer.getWidth() - wrappedX, worldY, deltaX + screenBuffer.getWidth() - wrappedX);
                    deltaX = -(screenBuffer.getWidth() - wrappedX);
                }

                layer.drawArea(bufferCanvas, worldX, worldY, Math.abs(deltaX), screenBuffer.getHeight() - wrappedY, wrappedX, wrappedY);
                layer.drawArea(bufferCanvas, worldX, screenBuffer.getHeight() + worldY - wrappedY, Math.abs(deltaX), wrappedY, wrappedX, 0);
            }

        }
    }

    /**
     * Rebuilds the route by following each closed node's back-direction from the target to the
     * start, recording Sprite.oppositeDirection of each, then reverses the list so the first byte
     * is the first step from the start. Example: start (0,0) to target (2,0) through (1,0) stores
     * direction 1 twice and returns two opposite-of-1 steps. Returns null when node is null or is
     * the start, or when a parent cell is missing from the closed list.
     */
    private byte[] buildPath(Vector closed, int[] node, int startX, int startY) {
        if (node != null && (node[0] != startX || node[1] != startY)) {
            int[] parent = neighbor(node[0], node[1], node[3]);
            if (this.path == null) {
                this.path = new Vector();
            } else {
                this.path.removeAllElements();
            }

            this.path.addElement(new Integer(Sprite.oppositeDirection(node[3])));

            while (parent[0] != startX || parent[1] != startY) {
                int[] step = findNode(parent[0], parent[1], closed);
                if (step == null) {
                    return null;
                }

                parent = neighbor(step[0], step[1], step[3]);
                this.path.addElement(new Integer(Sprite.oppositeDirection(step[3])));
            }

            byte[] directions = new byte[this.path.size()];

            for (int index = 0; index < directions.length; ++index) {
                directions[index] = ((Integer) this.path.elementAt(directions.length - 1 - index)).byteValue();
            }

            return directions;
        } else {
            return null;
        }
    }

    /**
     * Linear scan by cell coordinates; a null list or no match gives null, and cost grows with
     * list size on every call from addOpenNode.
     */
    private static int[] findNode(int x, int y, Vector nodes) {
        if (nodes != null) {
            int size = nodes.size();

            for (int index = 0; index < size; ++index) {
                int[] node = (int[]) nodes.elementAt(index);
                if (node[0] == x && node[1] == y) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Picks the entry with the smallest cost; on ties the earliest-added node wins because only a
     * strictly smaller cost replaces it. A null or empty list gives null.
     */
    private static int[] lowestCostNode(Vector nodes) {
        if (nodes != null && nodes.size() != 0) {
            int[] best = (int[]) nodes.elementAt(0);
            int size = nodes.size();

            for (int index = 1; index < size; ++index) {
                int[] node = (int[]) nodes.elementAt(index);
                if (node[2] < best[2]) {
                    best = node;
                }
            }

            return best;
        } else {
            return null;
        }
    }

    /**
     * Clears the vertical strip exposed by a horizontal scroll to the background color before
     * layers are painted into it, so pixels left from the old view do not show through gaps in the
     * layers. Uses the same wrap splitting and recursion as drawLayerVertical, and changes the
     * shared ScreenMetrics.paint color and style.
     */
    private void fillBackgroundVertical(int wrappedX, int wrappedY, int worldX, int worldY, int deltaX) {
        if (deltaX != 0) {
            if (deltaX > 0) {
                if (wrappedX - deltaX < 0) {
                    this.fillBackgroundVertical(screenBuffer.getWidth(), wrappedY, worldX - wrappedX, worldY, deltaX - wrappedX);
                    deltaX = wrappedX;
                }

                ScreenMetrics.paint.setColor(this.backgroundColor);
                ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRect((float) (wrappedX - deltaX), (float) wrappedY, (float) wrappedX, (float) screenBuffer.getHeight(), ScreenMetrics.paint);
                bufferCanvas.drawRect((float) (wrappedX - deltaX), 0.0F, (float) wrappedX, (float) wrappedY, ScreenMetrics.paint);
            } else {
                if (wrappedX - deltaX > screenBuffer.getWidth()) {
                    this.fillBackgroundVertical(0, wrappedY, worldX + screenBuffer.getWidth() - wrappedX, worldY, deltaX + screenBuffer.getWidth() - wrappedX);
                    deltaX = -(screenBuffer.getWidth() - wrappedX);
                }

                ScreenMetrics.paint.setColor(this.backgroundColor);
                ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRect((float) wrappedX, (float) wrappedY, (float) (wrappedX + Math.abs(deltaX)), (float) screenBuffer.getHeight(), ScreenMetrics.paint);
                bufferCanvas.drawRect((float) wrappedX, 0.0F, (float) (wrappedX + Math.abs(deltaX)), (float) wrappedY, ScreenMetrics.paint);
            }

        }
    }

    /**
     * Paints the horizontal strip of |deltaY| rows exposed by a vertical scroll, split at the
     * wrappedX seam into buffer columns from wrappedX to the right edge and from 0 to wrappedX. A
     * strip crossing the top or bottom of the buffer is handled by the same recursion as the
     * vertical version.
     */
    private void drawLayerHorizontal(MapLayer layer, int wrappedX, int wrappedY, int worldX, int worldY, int deltaY) {
        if (deltaY != 0) {
            if (deltaY > 0) {
                if (wrappedY - deltaY < 0) {
                    this.drawLayerHorizontal(layer, wrappedX, screenBuffer.getHeight(), worldX, worldY - wrappedY, deltaY - wrappedY);
                    deltaY = wrappedY;
                }

                layer.drawArea(bufferCanvas, worldX, screenBuffer.getHeight() + worldY - deltaY, screenBuffer.getWidth() - wrappedX, deltaY, wrappedX,
                        wrappedY - deltaY);
                layer.drawArea(bufferCanvas, screenBuffer.getWidth() + worldX - wrappedX, screenBuffer.getHeight() + worldY - deltaY, wrappedX, deltaY, 0,
                        wrappedY - deltaY);
            } else {
                if (wrappedY - deltaY > screenBuffer.getHeight()) {
                    this.drawLayerHorizontal(layer, wrappedX, 0, worldX, screenBuffer.getHeight() + worldY - wrappedY, deltaY + screenBuffer.getHeight() - wrappedY);
                    deltaY = -(screenBuffer.getHeight() - wrappedY);
                }

                layer.drawArea(bufferCanvas, worldX, worldY, screenBuffer.getWidth() - wrappedX, Math.abs(deltaY), wrappedX, wrappedY);
                layer.drawArea(bufferCanvas, screenBuffer.getWidth() + worldX - wrappedX, worldY, wrappedX, Math.abs(deltaY), 0, wrappedY);
            }

        }
    }

    /**
     * Maps a back-direction code to the adjacent cell it points at: 0 to 3 are the four straight
     * steps and 5 to 8 the diagonals. Code 4, used for the start node, and any other value give
     * null.
     */
    private static int[] neighbor(int x, int y, int direction) {
        switch (direction) {
            case 0:
                return new int[] { x + 1, y };
            case 1:
                return new int[] { x - 1, y };
            case 2:
                return new int[] { x, y + 1 };
            case 3:
                return new int[] { x, y - 1 };
            case 5:
                return new int[] { x - 1, y - 1 };
            case 6:
                return new int[] { x - 1, y + 1 };
            case 7:
                return new int[] { x + 1, y - 1 };
            case 8:
                return new int[] { x + 1, y + 1 };
            default:
                return null;
        }
    }

    /**
     * Background fill for the horizontal strip, with the same seam splitting as
     * drawLayerHorizontal, run before the layers are drawn over it.
     */
    private void fillBackgroundHorizontal(int wrappedX, int wrappedY, int worldX, int worldY, int deltaY) {
        if (deltaY != 0) {
            if (deltaY > 0) {
                if (wrappedY - deltaY < 0) {
                    this.fillBackgroundHorizontal(wrappedX, screenBuffer.getHeight(), worldX, worldY - wrappedY, deltaY - wrappedY);
                    deltaY = wrappedY;
                }

                ScreenMetrics.paint.setColor(this.backgroundColor);
                ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRect((float) wrappedX, (float) (wrappedY - deltaY), (float) screenBuffer.getWidth(), (float) wrappedY, ScreenMetrics.paint);
                bufferCanvas.drawRect(0.0F, (float) (wrappedY - deltaY), (float) wrappedX, (float) wrappedY, ScreenMetrics.paint);
            } else {
                if (wrappedY - deltaY > screenBuffer.getHeight()) {
                    this.fillBackgroundHorizontal(wrappedX, 0, worldX, worldY + screenBuffer.getHeight() - wrappedY, deltaY + screenBuffer.getHeight() - wrappedY);
                    deltaY = -(screenBuffer.getHeight() - wrappedY);
                }

                ScreenMetrics.paint.setColor(this.backgroundColor);
                ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRect((float) wrappedX, (float) wrappedY, (float) screenBuffer.getWidth(), (float) (wrappedY + Math.abs(deltaY)), ScreenMetrics.paint);
                bufferCanvas.drawRect(0.0F, (float) wrappedY, (float) wrappedX, (float) (wrappedY + Math.abs(deltaY)), ScreenMetrics.paint);
            }

        }
    }

    /**
     * Plain map-id checks; only the listed ids count.
     */
    public static boolean isSafeZone(int mapId) {
        return mapId == 10 || mapId == 1006;
    }

    public static boolean isSpecialZone(int mapId) {
        return mapId == 1501;
    }

    /**
     * Reads the bundled worldmap resource, whose layout differs from load: two leading bytes are
     * skipped (the static tile size is left unchanged), there is no name, flags or type, and the
     * walk bits are optional. Unlike load, an IOException is printed and the partly filled map is
     * still returned. No minimap buffer or scroll bounds are set up, and resolveNames runs at the
     * end so the image references start loading.
     */
    public static WorldMap loadWorldMap() {
        InputStream input = Layout.openResource(R.raw.worldmap);
        DataInputStream stream = new DataInputStream(input);
        WorldMap map = new WorldMap();

        try {
            stream.readByte();
            stream.readByte();
            map.widthTiles = stream.readByte();
            map.heightTiles = stream.readByte();
            map.backgroundColor = stream.readInt() | -16777216;
            // Read as a signed byte here, unlike load, so at most 127 references.
            map.npcs = new ResourceRef[stream.readByte()];

            for (int index = 0; index < map.npcs.length; ++index) {
                map.npcs[index] = new ResourceRef(stream.readUTF());
                map.npcs[index].suffix = stream.readUTF();
            }

            int regionCount = stream.readByte();
            map.regions = new int[regionCount * 4];

            for (int index = 0; index < regionCount; ++index) {
                map.regions[index * 4] = stream.readUnsignedByte();
                map.regions[index * 4 + 1] = stream.readUnsignedByte();
                map.regions[index * 4 + 2] = stream.readUnsignedByte();
                map.regions[index * 4 + 3] = stream.readUnsignedByte();
            }

            // A size of zero or less leaves walkMap null.
            short walkMapSize = stream.readShort();
            if (walkMapSize > 0) {
                map.walkMap = new byte[walkMapSize];
                stream.readFully(map.walkMap);
            }

            byte layerCount = stream.readByte();
            map.layers = new MapLayer[layerCount];

            for (int index = 0; index < layerCount; ++index) {
                byte layerType = stream.readByte();
                switch (layerType) {
                    case 2:
                        map.layers[index] = new TileLayer(map);
                        break;
                    case 3:
                        map.layers[index] = new SpriteLayer(layerType, map);
                        break;
                    case 4:
                        map.layers[index] = new UnitLayer(layerType, map);
                        break;
                    default:
                        throw new IOException(MainActivity.instance.getString(R.string.unknown) + MainActivity.instance.getString(R.string.map) + MainActivity.instance.getString(R.string.unit_layer) + (int) layerType);
                }

                map.layers[index].readFrom(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the wrapper and the raw stream are closed whether or not reading failed.
            Layout.closeQuietly((InputStream) stream);
            Layout.closeQuietly(input);
        }

        map.resolveNames();
        return map;
    }

    /**
     * The buffer is static, so this drops it for every map; draw needs setScreenBuffer before it
     * can run again.
     */
    public static void releaseBuffers() {
        if (screenBuffer != null) {
            screenBuffer.release();
            screenBuffer = null;
        }

        bufferCanvas = null;
    }

    /**
     * Returns how many pixels a position must move in a direction (0 right, 1 left, 2 down, 3 up)
     * to reach a walkable tile in its row or column, or -1 if none exists before the map edge.
     * Example for direction 0 with 24-pixel tiles at x 30: if tile 2 is walkable and tile 1 is
     * not, the result is 24 - 54 % 24 = 18, aligning x with tile 2. If tile 2 is blocked, it
     * starts at 42 and adds 24 per blocked tile. Any other direction returns 0.
     */
    public final int scanDistance(int x, int y, int direction) {
        int distance = 0;
        int column = x / WorldMap.tileWidth;
        int row = y / WorldMap.tileHeight;
        switch (direction) {
            case 0:
                if (this.isWalkable((WorldMap.tileWidth + x - 1) / WorldMap.tileWidth, row)) {
                    if (!this.isWalkable(x / WorldMap.tileWidth, row)) {
                        distance = WorldMap.tileWidth - (WorldMap.tileWidth + x) % WorldMap.tileWidth;
                    }
                } else {
                    distance = WorldMap.tileWidth - (WorldMap.tileWidth + x) % WorldMap.tileWidth + WorldMap.tileWidth;
                }

                // Runs up to widthTiles inclusive; that index is outside the map and isWalkable
                // returns false for it, so the loop ends with -1 when nothing walkable is found.
                for (int next = (x + distance) / WorldMap.tileWidth; next <= this.widthTiles; ++next) {
                    if (this.isWalkable(next, row)) {
                        return distance;
                    }

                    distance += WorldMap.tileWidth;
                }

                return -1;
            case 1:
                // Leftward case: starts from the distance into the current tile or a tile plus
                // that offset, then steps one tile at a time toward column 0.
                if (this.isWalkable(x / WorldMap.tileWidth, row)) {
                    if (!this.isWalkable((WorldMap.tileWidth + x - 1) / WorldMap.tileWidth, row)) {
                        distance = WorldMap.tileWidth + (WorldMap.tileWidth + x) % WorldMap.tileWidth;
                    }
                } else {
                    distance = x % WorldMap.tileWidth;
                }

                for (int next = (x - distance) / WorldMap.tileWidth; next >= 0; --next) {
                    if (this.isWalkable(next, row)) {
                        return distance;
                    }

                    distance += WorldMap.tileWidth;
                }

                return -1;
            case 2:
                if (this.isWalkable(column, (WorldMap.tileHeight + y - 1) / WorldMap.tileHeight)) {
                    if (!this.isWalkable(column, y / WorldMap.tileHeight)) {
                        distance = WorldMap.tileHeight - (WorldMap.tileHeight + y) % WorldMap.tileHeight;
                    }
                } else {
                    distance = WorldMap.tileHeight - (WorldMap.tileHeight + y) % WorldMap.tileHeight + WorldMap.tileHeight;
                }

                for (int next = (y + distance) / WorldMap.tileHeight; next <= this.heightTiles; ++next) {
                    if (this.isWalkable(column, next)) {
                        return distance;
                    }

                    distance += WorldMap.tileHeight;
                }

                return -1;
            case 3:
                if (this.isWalkable(column, y / WorldMap.tileHeight)) {
                    if (!this.isWalkable(column, (WorldMap.tileHeight + y - 1) / WorldMap.tileHeight)) {
                        distance = WorldMap.tileHeight + (WorldMap.tileHeight + y) % WorldMap.tileHeight;
                    }
                } else {
                    distance = y % WorldMap.tileHeight;
                }

                for (int next = (y - distance) / WorldMap.tileHeight; next >= 0; --next) {
                    if (this.isWalkable(column, next)) {
                        return distance;
                    }

                    distance += WorldMap.tileHeight;
                }

                return -1;
        }

        return distance;
    }

    /**
     * Returns how many pixels a width-by-height box at (x, y) can move in a direction before its
     * leading edge meets a blocked tile. The edge is probed at y, then y + tileHeight - 1, y + 2 *
     * tileHeight - 1 and so on while the step does not exceed the size. A box not aligned to the
     * grid first counts the gap to the next boundary, and only if its current edge tiles are
     * clear. Each fully clear row or column beyond adds one tile, stopping at the first blocked
     * one or the map edge. A blocked edge on an unaligned box returns 0, as does an unknown
     * direction.
     */
    public final int scanClearance(int x, int y, int width, int height, int direction) {
        int distance = 0;
        int column = x / WorldMap.tileWidth;
        int row = y / WorldMap.tileHeight;
        scan: switch (direction) {
            case 0: {
                // Example with 24-pixel tiles: a 24-pixel box at x 30 has its right edge in column
                // 53 / 24 = 2 and, if clear, may move 18 pixels to reach column 3's boundary
                // before whole columns are added.
                int edge = (x + width - 1) / WorldMap.tileWidth;
                if (x % WorldMap.tileWidth != 0) {
                    int probe = y;
                    int step = 0;
                    while (step <= height) {
                        if (!this.isWalkable(edge, probe / WorldMap.tileHeight)) {
                            // Breaking the whole switch here returns distance still 0, meaning the
                            // box cannot move this way at all.
                            break scan;
                        }
                        step += WorldMap.tileHeight;
                        probe = y + step - 1;
                    }
                    distance = WorldMap.tileWidth - x % WorldMap.tileWidth;
                } else {
                    distance = 0;
                }

                // The inner loop counts a column only after every probe in it passes; the first
                // blocked probe ends the outer loop with the distance gathered so far.
                columns: while (true) {
                    edge++;
                    if (edge > this.widthTiles) {
                        break;
                    }
                    int probe = y;
                    int step = 0;
                    while (true) {
                        if (step > height) {
                            distance += WorldMap.tileWidth;
                            continue columns;
                        }
                        if (!this.isWalkable(edge, probe / WorldMap.tileHeight)) {
                            break;
                        }
                        step += WorldMap.tileHeight;
                        probe = y + step - 1;
                    }
                    break;
                }
                break;
            }
            case 1:
                // Leftward movement checks the column the box's left edge is already in, because
                // an unaligned box can still slide to that column's left boundary.
                if (x % WorldMap.tileWidth != 0) {
                    int probe = y;
                    int step = 0;
                    while (step <= height) {
                        if (!this.isWalkable(column, probe / WorldMap.tileHeight)) {
                            break scan;
                        }
                        step += WorldMap.tileHeight;
                        probe = y + step - 1;
                    }
                    distance = x % WorldMap.tileWidth;
                } else {
                    distance = 0;
                }

                columns: while (true) {
                    column--;
                    if (column < 0) {
                        break;
                    }
                    int probe = y;
                    int step = 0;
                    while (true) {
                        if (step > height) {
                            distance += WorldMap.tileWidth;
                            continue columns;
                        }
                        if (!this.isWalkable(column, probe / WorldMap.tileHeight)) {
                            break;
                        }
                        step += WorldMap.tileHeight;
                        probe = y + step - 1;
                    }
                    break;
                }
                break;
            case 2: {
                // Same scheme as rightward, turned to rows: probes step across the width along the
                // bottom edge row.
                int edge = (y + height - 1) / WorldMap.tileHeight;
                if (y % WorldMap.tileHeight != 0) {
                    int probe = x;
                    int step = 0;
                    while (step <= width) {
                        if (!this.isWalkable(probe / WorldMap.tileWidth, edge)) {
                            break scan;
                        }
                        step += WorldMap.tileWidth;
                        probe = x + step - 1;
                    }
                    distance = WorldMap.tileHeight - y % WorldMap.tileHeight;
                } else {
                    distance = 0;
                }

                rows: while (true) {
                    edge++;
                    if (edge > this.heightTiles) {
                        break;
                    }
                    int probe = x;
                    int step = 0;
                    while (true) {
                        if (step > width) {
                            distance += WorldMap.tileHeight;
                            continue rows;
                        }
                        if (!this.isWalkable(probe / WorldMap.tileWidth, edge)) {
                            break;
                        }
                        step += WorldMap.tileWidth;
                        probe = x + step - 1;
                    }
                    break;
                }
                break;
            }
            case 3:
                if (y % WorldMap.tileHeight != 0) {
                    int probe = x;
                    int step = 0;
                    while (step <= width) {
                        if (!this.isWalkable(probe / WorldMap.tileWidth, row)) {
                            break scan;
                        }
                        step += WorldMap.tileWidth;
                        probe = x + step - 1;
                    }
                    distance = y % WorldMap.tileHeight;
                } else {
                    distance = 0;
                }

                rows: while (true) {
                    row--;
                    if (row < 0) {
                        break;
                    }
                    int probe = x;
                    int step = 0;
                    while (true) {
                        if (step > width) {
                            distance += WorldMap.tileHeight;
                            continue rows;
                        }
                        if (!this.isWalkable(probe / WorldMap.tileWidth, row)) {
                            break;
                        }
                        step += WorldMap.tileWidth;
                        probe = x + step - 1;
                    }
                    break;
                }
                break;
            default:
                break;
        }

        return distance;
    }

    /**
     * Hides the walk cursor; cursorX and cursorY keep their last values.
     */
    public final void clearTarget() {
        this.hasTarget = false;
    }

    /**
     * Uses the map's pixel width minus the current screen width as the bound passed to
     * Layout.clamp, so call it again after screenWidth changes.
     */
    public final void setViewX(int x) {
        this.viewX = Layout.clamp(x, this.widthTiles * WorldMap.tileWidth - WorldMap.screenWidth);
    }

    /**
     * Takes pixel coordinates; a point on a blocked or off-map tile is ignored and any earlier
     * target stays shown.
     */
    public final void setTarget(int x, int y) {
        if (this.isWalkable(x / WorldMap.tileWidth, y / WorldMap.tileHeight)) {
            this.cursorX = x;
            this.cursorY = y;
            this.hasTarget = true;
        }

    }

    /**
     * Bit number widthTiles * row + cell, packed eight per byte with bit 0 first; a clear bit
     * means walkable. Example: width 20, row 2, cell 5 is bit 45, so byte 5, bit 5. Only the byte
     * index is range-checked, not cell and row separately.
     */
    public final void setWalkable(int cell, int row, boolean walkable) {
        int byteIndex = (this.widthTiles * row + cell) / 8;
        if (byteIndex >= 0 && byteIndex < this.walkMap.length) {
            int bitIndex = (this.widthTiles * row + cell) % 8;
            byte[] bits = this.walkMap;
            if (walkable) {
                bits[byteIndex] = (byte) (bits[byteIndex] & ~(1 << bitIndex));
            } else {
                bits[byteIndex] = (byte) (bits[byteIndex] | 1 << bitIndex);
            }
        }
    }

    /**
     * Renders one frame. The labeled block repaints the ring buffer for the first layers and
     * leaves layer at the index of the first type-4 layer, or the layer count. Then the wrap
     * origin is advanced, the buffer is blitted in four pieces, the cursor is drawn, and the
     * remaining layers are drawn directly onto the canvas. Skipped entirely while visible is
     * false, so frame does not advance then.
     */
    public final void draw(Canvas canvas) {
        if (this.visible) {
            this.frame = (this.frame + 1) % 16;
            int deltaX = this.viewX - this.lastViewX;
            int deltaY = this.viewY - this.lastViewY;
            int layer;
            // Layers before the first type-4 layer are rendered into the wrapping screen buffer.
            buffer: {
                if (this.layers == null) {
                    layer = 0;
                } else if (!this.forceRedraw && deltaX == 0 && deltaY == 0) {
                    for (layer = 0; layer < this.layers.length; ++layer) {
                        if (this.layers[layer].layerId == 4) {
                            break buffer;
                        }
                    }
                    layer = this.layers.length;
                } else if (!this.forceRedraw && Math.abs(deltaX) < screenBuffer.getWidth() && Math.abs(deltaY) < screenBuffer.getHeight()) {
                    // The buffer canvas is shifted by the centering offsets for the strip draws
                    // and shifted back afterwards, because the canvas is shared and keeps its
                    // transform between frames.
                    bufferCanvas.translate((float) this.offsetX, (float) this.offsetY);
                    // New wrap origin; adding the buffer size before the modulo keeps a negative
                    // delta from giving a negative result.
                    int wrappedX = (this.wrapX + deltaX + screenBuffer.getWidth()) % screenBuffer.getWidth();
                    int wrappedY = (this.wrapY + deltaY + screenBuffer.getHeight()) % screenBuffer.getHeight();
                    this.fillBackgroundVertical(wrappedX, this.wrapY, this.viewX, this.viewY - deltaY, deltaX);

                    for (layer = 0; layer < this.layers.length && this.layers[layer].layerId != 4; ++layer) {
                        this.drawLayerVertical(this.layers[layer], wrappedX, this.wrapY, this.viewX, this.viewY - deltaY, deltaX);
                    }

                    this.fillBackgroundHorizontal(wrappedX, wrappedY, this.viewX, this.viewY, deltaY);

                    for (int other = 0; other < this.layers.length && this.layers[other].layerId != 4; ++other) {
                        this.drawLayerHorizontal(this.layers[other], wrappedX, wrappedY, this.viewX, this.viewY, deltaY);
                    }

                    bufferCanvas.translate((float) (-this.offsetX), (float) (-this.offsetY));
                } else {
                    Layout.fillBackground(bufferCanvas, this.backgroundColor);

                    for (layer = 0; layer < this.layers.length && this.layers[layer].layerId != 4; ++layer) {
                        this.layers[layer].drawArea(bufferCanvas, this.viewX, this.viewY, screenBuffer.getWidth(), screenBuffer.getHeight(), this.offsetX, this.offsetY);
                    }
                }
            }

            // Same condition as the strip branch, so the origin moves only when strips were
            // painted. Example: width 480, wrapX 470, deltaX 20 gives (470 + 480 + 20) % 480 = 10.
            if (!this.forceRedraw && Math.abs(deltaX) < screenBuffer.getWidth() && Math.abs(deltaY) < screenBuffer.getHeight()) {
                this.wrapX = (this.wrapX + screenBuffer.getWidth() + deltaX) % screenBuffer.getWidth();
                this.wrapY = (this.wrapY + screenBuffer.getHeight() + deltaY) % screenBuffer.getHeight();
            } else {
                this.wrapX = 0;
                this.wrapY = 0;
            }

            this.lastViewX = this.viewX;
            this.lastViewY = this.viewY;
            this.forceRedraw = false;
            // The four calls copy the buffer quadrants split at (wrapX, wrapY); each passes a
            // screen corner and an anchor value so the region starting at the wrap origin lands at
            // the top-left and the wrapped remainder fills the right and bottom.
            screenBuffer.drawTransformed(canvas, (byte) 0, this.wrapX, this.wrapY, screenBuffer.getWidth() - this.wrapX, screenBuffer.getHeight() - this.wrapY, 0, 0, ScreenMetrics.paint, 9);
            screenBuffer.drawTransformed(canvas, (byte) 0, this.wrapX, 0, screenBuffer.getWidth() - this.wrapX, this.wrapY, 0, screenBuffer.getHeight(), ScreenMetrics.paint, 17);
            screenBuffer.drawTransformed(canvas, (byte) 0, 0, this.wrapY, this.wrapX, screenBuffer.getHeight() - this.wrapY, screenWidth, 0, ScreenMetrics.paint, 10);
            screenBuffer.drawTransformed(canvas, (byte) 0, 0, 0, this.wrapX, this.wrapY, screenWidth, screenBuffer.getHeight(), ScreenMetrics.paint, 18);
            // The cursor is stored in map pixels, so the view is subtracted and the centering
            // offset added.
            if (this.hasTarget) {
                GameState.cursor.draw(canvas, this.cursorX - this.viewX + this.offsetX, this.cursorY - this.viewY + this.offsetY);
            }

            // Continues from the index left by the buffer block, so layers from the first type-4
            // layer on are drawn fresh every frame on top of the buffer.
            for (; layer < this.layers.length; ++layer) {
                this.layers[layer].draw(canvas);
            }

        }
    }

    /**
     * Despite its name, draws each NPC's display name on a sign above it while the NPC's
     * spawnCount is between 1 and 50, raising the count each frame so the sign lasts about 50
     * draws. It only draws when the focused touch layer is 20000. The sign is centered over the
     * sprite, pushed left to end at screenWidth if it would overflow, and held at the top edge if
     * it would go above it.
     */
    public final void drawDamageNumbers(Canvas canvas, Vector npcList) {
        if (npcList != null && TouchDispatcher.focused().layer == 20000) {
            for (int index = 0; index < npcList.size(); ++index) {
                Npc npc = (Npc) npcList.elementAt(index);
                if (npc != null && npc.spawnCount > 0 && npc.spawnCount <= 50 && npc.displayName != null && npc.displayName.length() != 0) {
                    ++npc.spawnCount;
                    int screenX = npc.posX - this.viewX;
                    int screenY = npc.posY - this.viewY;
                    int centerX = screenX + WorldMap.tileWidth / 2;
                    int baseY = screenY + WorldMap.tileHeight;
                    int textWidth = npc.nameSize[0];
                    int textHeight = npc.nameSize[1];
                    int left = centerX + textWidth / 2 > screenWidth ? screenWidth - textWidth : centerX - textWidth / 2;
                    int top = baseY - npc.height - textHeight < 0 ? 0 : baseY - npc.height - textHeight;
                    GameState.sign2Image.drawNinePatch(canvas, left - Layout.padX, top - Layout.padY, textWidth + (Layout.padX << 1), textHeight + Layout.padY * 3, ScreenMetrics.paint);
                    Layout.drawStringAt(canvas, npc.displayName, top, left, top, textWidth, textHeight);
                }
            }
        }

    }

    /**
     * Draws name labels and status icons for sprites within two tiles of the player on both axes.
     * Hidden NPCs are skipped entirely, and type-one sprites get their own label through drawLabel
     * before the range check. Type-eight sprites that are not near the player, and the player's
     * own monsters, get no text label.
     */
    public final void drawObjects(Canvas canvas, Vector objects, int fontSize) {
        if (objects != null && !objects.isEmpty()) {
            for (int index = 0; index < objects.size(); ++index) {
                Sprite sprite = (Sprite) objects.elementAt(index);
                if (sprite != null) {
                    int screenX;
                    int screenY;
                    int color;
                    if (sprite.isTypeOne()) {
                        if (((Npc) sprite).isHidden()) {
                            continue;
                        }

                        ((Npc) sprite).drawLabel(canvas, sprite.posX - this.viewX, sprite.posY - this.viewY);
                    }

                    if (Math.abs(sprite.getTileX() - GameState.instance.player.getTileX()) <= 2 && Math.abs(sprite.getTileY() - GameState.instance.player.getTileY()) <= 2
                            && sprite.label != null && !sprite.label.equals(MainActivity.instance.getString(R.string.empty_string))) {
                        if (sprite.isTypeEight() && !GameState.instance.player.isNear(sprite)) {
                            continue;
                        }

                        // The player's own monsters show only a team-leader icon, mirrored with
                        // transform 2 while isPlayerLoop holds, and no name text.
                        if (sprite.isTypeEight() && ((Unit) sprite).isMonster() && ((Unit) sprite).ownerId == GameState.instance.player.ownerId) {
                            if (((Unit) sprite).isLeader() && GameState.teamLeaderIcon != null) {
                                screenX = sprite.posX - this.viewX;
                                screenY = sprite.posY - this.viewY;
                                int iconX = screenX + WorldMap.tileWidth / 2;
                                int iconY = screenY + WorldMap.tileHeight - sprite.height + (fontSize >> 1);
                                if (((Unit) sprite).isPlayerLoop()) {
                                    GameState.teamLeaderIcon.drawWithTransform(canvas, (byte) 2, iconX, iconY - GameState.teamLeaderIcon.getHeight(), 9, ScreenMetrics.paint);
                                    continue;
                                }

                                GameState.teamLeaderIcon.drawAligned(canvas, iconX - GameState.teamLeaderIcon.getWidth(), iconY - GameState.teamLeaderIcon.getHeight(), 9,
                                        ScreenMetrics.paint);
                                continue;
                            }

                            continue;
                        }

                        screenX = sprite.posX - this.viewX;
                        screenY = sprite.posY - this.viewY;
                        color = 0;
                        // Color choice: when the player has flag 100 and the sprite has flags,
                        // matching flags get one color and others a second. Otherwise type-1
                        // sprites use those two colors for blocked and unblocked, friends get a
                        // third, and everyone else a fourth.
                        if (GameState.instance.player.hasFlag100() && sprite.flags != 0) {
                            if (sprite.flags != GameState.instance.player.flags) {
                                color = -65536;
                            } else {
                                color = -16711936;
                            }
                        } else if (sprite.type == 1) {
                            if (((Npc) sprite).isBlocked()) {
                                color = -65536;
                            } else {
                                color = -16711936;
                            }
                        } else if (GameState.instance.player.getFriend(sprite.tileId) != null) {
                            color = -1048512;
                        } else {
                            color = -256;
                        }

                        int textX = screenX + (WorldMap.tileWidth >> 1);
                        int textY = screenY + WorldMap.tileHeight - sprite.height + (fontSize >> 1);
                        // Screen modes 0 and 1 label every sprite that reaches here, mode 2 only
                        // type-1 sprites, and any other mode draws no name.
                        switch (GameState.screenMode) {
                            case 0:
                            case 1:
                                Layout.drawShadowText(canvas, -10066330, color, sprite.label, textX, textY);
                                break;
                            case 2:
                                if (sprite.type == 1) {
                                    ScreenMetrics.textPaint.setColor(color);
                                    Layout.drawShadowText(canvas, -10066330, color, sprite.label, textX, textY);
                                }
                        }

                        if (sprite.isSpecial()) {
                            Layout.drawShadowText(canvas, -16777216, -65536, MainActivity.instance.getString(R.string.wqj_gm), textX, textY - fontSize);
                        }

                        if (sprite.isTypeEight()) {
                            Unit unit = (Unit) sprite;
                            // The event name is drawn at 5/8 of the font size and the size is
                            // restored afterwards, because the text paint is shared. textY is then
                            // raised so the icon below sits above the event line; with font 16
                            // that is 12 minus Layout.textOffset.
                            if (unit.isAssigned() && unit.eventName != null) {
                                ScreenMetrics.textPaint.setTextSize((float) (fontSize * 5 >> 3));
                                Layout.drawShadowText(canvas, -1, -13867840, unit.eventName, textX, textY - fontSize - Layout.textOffset);
                                ScreenMetrics.textPaint.setTextSize((float) fontSize);
                                textY -= (fontSize * 3 >> 2) - Layout.textOffset;
                            }

                            // Only one icon is drawn, in priority order: lock, silence, sleep (for
                            // the player's allies when the player has flag 100), then team leader.
                            if (GameState.lockIcon != null && unit.isBlocked()) {
                                GameState.lockIcon.drawAligned(canvas, textX, textY - fontSize, 20, ScreenMetrics.paint);
                            } else if (GameState.silenceIcon != null && unit.hasFlag200()) {
                                GameState.silenceIcon.drawAligned(canvas, textX, textY - fontSize, 20, ScreenMetrics.paint);
                            } else if (GameState.instance.player.hasFlag100() && GameState.instance.player.isAlly(unit.tileId)) {
                                GameState.sleepIcon.drawAligned(canvas, textX, textY - fontSize, 20, ScreenMetrics.paint);
                            } else if (unit.isLeader()) {
                                GameState.teamLeaderIcon.drawWithTransform(canvas, unit.isPlayerLoop() ? (byte) 2 : (byte) 0, textX, textY - fontSize, 20, ScreenMetrics.paint);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Draws the icon above the player's head and then the floating texts. The silence icon wins
     * when the player has flag 200. Otherwise the sleep icon is drawn when the player has flag 100
     * and counts its own tile id as an ally, and otherwise the ico2 marker, raised by
     * UnitLayer.iconHeight while busy, plus a leader icon when leading. With scaled set, icon
     * sizes are multiplied by ScreenMetrics.invDensity.
     */
    public final void drawMarkers(Canvas canvas, boolean scaled) {
        int screenX = GameState.instance.player.posX - this.viewX;
        int screenY = GameState.instance.player.posY - this.viewY - GameState.instance.player.height;
        int centerX = screenX + (WorldMap.tileWidth >> 1);
        int baseY = screenY + WorldMap.tileHeight;
        if (GameState.silenceIcon != null && GameState.instance.player.hasFlag200()) {
            int iconWidth = GameState.silenceIcon.getWidth();
            int iconHeight = GameState.silenceIcon.getHeight();
            if (scaled) {
                iconWidth = (int) ((float) iconWidth * ScreenMetrics.invDensity);
                iconHeight = (int) ((float) iconHeight * ScreenMetrics.invDensity);
            }

            GameState.silenceIcon.drawNinePatch(canvas, centerX - (iconWidth >> 1), baseY - iconHeight, iconWidth, iconHeight, ScreenMetrics.paint);
        } else if (GameState.instance.player.hasFlag100() && GameState.instance.player.isAlly(GameState.instance.player.tileId)) {
            int iconWidth = GameState.sleepIcon.getWidth();
            int iconHeight = GameState.sleepIcon.getHeight();
            if (scaled) {
                iconWidth = (int) ((float) iconWidth * ScreenMetrics.invDensity);
                iconHeight = (int) ((float) iconHeight * ScreenMetrics.invDensity);
            }

            GameState.sleepIcon.drawNinePatch(canvas, centerX - (iconWidth >> 1), baseY - iconHeight, iconWidth, iconHeight, ScreenMetrics.paint);
        } else {
            int iconWidth = GameState.ico2Image.getWidth();
            int iconHeight = GameState.ico2Image.getHeight();
            if (scaled) {
                iconWidth = (int) ((float) iconWidth * ScreenMetrics.invDensity);
                iconHeight = (int) ((float) iconHeight * ScreenMetrics.invDensity);
            }

            int lift = GameState.instance.player.isBusy() ? UnitLayer.iconHeight : 0;
            GameState.ico2Image.drawNinePatch(canvas, centerX - (iconWidth >> 1), baseY - iconHeight - lift, iconWidth, iconHeight, ScreenMetrics.paint);
            if (GameState.instance.player.isLeader()) {
                int leaderWidth = GameState.teamLeaderIcon.getWidth();
                int leaderHeight = GameState.teamLeaderIcon.getHeight();
                float scale = 1.0F;
                if (scaled) {
                    scale = ScreenMetrics.invDensity;
                    leaderWidth = (int) ((float) leaderWidth * ScreenMetrics.invDensity);
                    leaderHeight = (int) ((float) leaderHeight * ScreenMetrics.invDensity);
                }

                if (GameState.instance.player.isPlayerLoop()) {
                    GameState.teamLeaderIcon.drawScaled(canvas, scale, centerX - (leaderWidth >> 1), baseY - leaderHeight, ScreenMetrics.paint);
                } else {
                    GameState.teamLeaderIcon.drawNinePatch(canvas, centerX - (leaderWidth >> 1), baseY - leaderHeight, leaderWidth, leaderHeight, ScreenMetrics.paint);
                }
            }
        }

        // Floating texts rise and fade; each waits until the one before has risen far enough.
        if (!this.damageTexts.isEmpty()) {
            for (int index = 0; index < this.damageTexts.size(); ++index) {
                Object[] entry = (Object[]) this.damageTexts.get(index);
                RichText text = (RichText) entry[0];
                short rise = (Short) entry[1];
                // Alpha falls linearly with height; with fadeEnd 32 and alphaStep 7, rise 0 gives
                // 224 and rise 31 gives 7.
                int alpha = (this.fadeEnd - rise) * this.alphaStep;
                ScreenMetrics.paint.setAlpha(alpha);
                ScreenMetrics.textPaint.setAlpha(alpha);
                text.draw(canvas, centerX, baseY - rise);
                // Both shared paints go back to full alpha right after each text, so other drawing
                // with them is not faded.
                ScreenMetrics.textPaint.setAlpha(255);
                ScreenMetrics.paint.setAlpha(255);
                rise = (short) (rise + this.fadeStep);
                if (rise >= this.fadeEnd) {
                    // Removing shifts later entries down, so the index is stepped back to visit
                    // the entry that moved into this slot.
                    this.damageTexts.remove(index);
                    --index;
                } else {
                    entry[1] = Short.valueOf(rise);
                    if (rise <= (text.height > Layout.padding ? text.height : Layout.padding)) {
                        break;
                    }
                }
            }
        }

        // Bottom texts follow the player's carried sprite and wait in the queue while nothing is
        // carried.
        if (GameState.instance.player.carried != null && !this.bottomTexts.isEmpty()) {
            screenX = GameState.instance.player.carried.posX - this.viewX;
            screenY = GameState.instance.player.carried.posY - this.viewY - GameState.instance.player.carried.height;
            centerX = screenX + (WorldMap.tileWidth >> 1);
            baseY = screenY + WorldMap.tileHeight;

            for (int index = 0; index < this.bottomTexts.size(); ++index) {
                Object[] entry = (Object[]) this.bottomTexts.get(index);
                RichText text = (RichText) entry[0];
                short rise = (Short) entry[1];
                int alpha = (this.fadeEnd - rise) * this.alphaStep;
                ScreenMetrics.paint.setAlpha(alpha);
                ScreenMetrics.textPaint.setAlpha(alpha);
                text.draw(canvas, centerX, baseY - rise);
                ScreenMetrics.textPaint.setAlpha(255);
                ScreenMetrics.paint.setAlpha(255);
                rise = (short) (rise + this.fadeStep);
                if (rise >= this.fadeEnd) {
                    this.bottomTexts.remove(index);
                    --index;
                } else {
                    entry[1] = Short.valueOf(rise);
                    if (rise <= (text.height > Layout.padding ? text.height : Layout.padding)) {
                        // Returns rather than breaks, which has the same effect here because this
                        // is the last step of the method.
                        return;
                    }
                }
            }
        }

    }

    /**
     * Installs a shared buffer and takes its size as the screen size. It recomputes this map's
     * centering offsets (half the spare space) and then subtracts GameState.currentMap's offsets
     * from that map's view before clamping. That adjustment acts on the current map, so
     * GameState.currentMap must be set, and it is the one affected even when this method is called
     * on another instance.
     */
    public final void setScreenBuffer(CachedImage buffer) {
        screenBuffer = buffer;
        bufferCanvas = buffer.getCanvas();
        int width = screenBuffer.getWidth();
        int height = screenBuffer.getHeight();
        screenWidth = width;
        this.offsetX = screenWidth > this.widthTiles * WorldMap.tileWidth ? screenWidth - this.widthTiles * WorldMap.tileWidth >> 1 : 0;
        screenHeight = height;
        this.offsetY = screenHeight > this.heightTiles * WorldMap.tileHeight ? screenHeight - this.heightTiles * WorldMap.tileHeight >> 1 : 0;
        WorldMap current = GameState.currentMap;
        current.viewX = Layout.clamp(GameState.currentMap.viewX - GameState.currentMap.offsetX, current.widthTiles * WorldMap.tileWidth - screenWidth);
        WorldMap currentMap = GameState.currentMap;
        currentMap.viewY = Layout.clamp(GameState.currentMap.viewY - GameState.currentMap.offsetY, currentMap.heightTiles * WorldMap.tileHeight - screenHeight);
    }

    /**
     * Texts equal to the empty-string resource are ignored; each accepted text starts at rise 0 at
     * the end of the queue.
     */
    public final void addDamageText(RichText text) {
        if (text != null && !MainActivity.instance.getString(R.string.empty_string).equals(text.toString())) {
            this.damageTexts.add(new Object[] { text, Short.valueOf((short) 0) });
        }

    }

    // Maps a cell index onto {region, column, row}; {-1, -1, -1} when it is outside every region.
    public final byte[] locateCell(byte cell) {
        int cellIndex = Layout.toUnsigned((int) cell);
        if (cellIndex != 255) {
            int start = 0;
            for (int index = 0; index < this.regions.length; index += 4) {
                int columns = this.regions[index + 1];
                int size = this.regions[index + 2] * columns;
                if (cellIndex >= start && cellIndex < start + size) {
                    int offset = cellIndex - start;
                    return new byte[] { Layout.toByte(index / 4), Layout.toByte(offset % columns),
                            Layout.toByte(offset / columns) };
                }
                start += size;
            }
            return new byte[] { -1, -1, -1 };
        }
        return new byte[] { -1, -1, -1 };
    }

    // A* search over passable tiles; returns the step directions from start to target, or null.
    public final byte[] findPath(int startX, int startY, int targetX, int targetY) {
        if (startX != targetX || startY != targetY) {
            if (this.openNodes == null) {
                this.openNodes = new Vector();
            } else {
                this.openNodes.removeAllElements();
            }
            if (this.closedNodes == null) {
                this.closedNodes = new Vector();
            } else {
                this.closedNodes.removeAllElements();
            }
            int[] node = { startX, startY, (int) (Layout.distance(startX, startY, targetX, targetY) * 10L), 4 };
            this.closedNodes.addElement(node);
            do {
                int x = node[0];
                int y = node[1];
                Vector open = this.openNodes;
                Vector closed = this.closedNodes;
                int up = y - 1;
                boolean upFree = GameState.isPassable(x, up);
                if (upFree) {
                    // Each neighbour stores the direction that points back to the current cell;
                    // for example the cell above is stored with 2, which neighbor turns into y +
                    // 1.
                    addOpenNode(x, up, startX, startY, targetX, targetY, open, closed, 2);
                }
                int left = x - 1;
                boolean leftFree = GameState.isPassable(left, y);
                if (leftFree) {
                    addOpenNode(left, y, startX, startY, targetX, targetY, open, closed, 0);
                }
                int down = y + 1;
                boolean downFree = GameState.isPassable(x, down);
                if (downFree) {
                    addOpenNode(x, down, startX, startY, targetX, targetY, open, closed, 3);
                }
                int right = x + 1;
                boolean rightFree = GameState.isPassable(right, y);
                if (rightFree) {
                    addOpenNode(right, y, startX, startY, targetX, targetY, open, closed, 1);
                }
                int leftX = x - 1;
                int upY = y - 1;
                // A diagonal is allowed when either orthogonal cell beside it is passable, so a
                // path may cut past a corner where one side is blocked.
                if ((leftFree || upFree) && GameState.isPassable(leftX, upY)) {
                    addOpenNode(leftX, upY, startX, startY, targetX, targetY, open, closed, 8);
                }
                int downY = y + 1;
                if ((leftFree || downFree) && GameState.isPassable(leftX, downY)) {
                    addOpenNode(leftX, downY, startX, startY, targetX, targetY, open, closed, 7);
                }
                // x now holds the column to the right, reused for the two right-hand diagonals.
                x++;
                if ((rightFree || downFree) && GameState.isPassable(x, downY)) {
                    addOpenNode(x, downY, startX, startY, targetX, targetY, open, closed, 5);
                }
                int topY = y - 1;
                if ((rightFree || upFree) && GameState.isPassable(x, topY)) {
                    addOpenNode(x, topY, startX, startY, targetX, targetY, open, closed, 6);
                }
                node = lowestCostNode(this.openNodes);
                if (node == null) {
                    return null;
                }
                this.openNodes.removeElement(node);
                this.closedNodes.addElement(node);
            } while (node[0] != targetX || node[1] != targetY);
            // The target node is the last one closed, so buildPath starts from it.
            return buildPath(this.closedNodes, node, startX, startY);
        }
        return null;
    }

    /**
     * Repaints the minimap from the walk bits and overlays units, and does nothing in battle mode
     * 2. Each row is drawn as runs of equal walkability, one rectangle per run of 3-pixel tiles,
     * which also erases unit squares left from the previous call.
     */
    public final void drawMiniMap() {
        if (this.miniMapBuffer != null && this.miniMapCanvas != null) {
            Canvas canvas = this.miniMapCanvas;
            if (GameState.battleMode != 2) {
                int runLength = 0;
                boolean runWalkable = false;

                int row;
                for (row = 0; row < this.heightTiles; ++row) {
                    int column = 0;
                    runLength = 0;

                    while (column < this.widthTiles) {
                        boolean walkable = this.isWalkable(column, row);
                        // The run flag carries over from the previous row but the length is reset,
                        // so a row's first tile either extends a zero-length run or starts a new
                        // one; both draw correctly.
                        if (runWalkable == walkable) {
                            ++runLength;
                        } else {
                            if (runLength > 0) {
                                ScreenMetrics.paint.setColor(runWalkable ? -4605334 : -13658517);
                                ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect((float) ((column - runLength) * 3), (float) (row * 3), (float) (column * 3), (float) ((row + 1) * 3),
                                        ScreenMetrics.paint);
                            }

                            runWalkable = walkable;
                            runLength = 1;
                        }

                        ++column;
                    }

                    if (runLength > 0) {
                        ScreenMetrics.paint.setColor(runWalkable ? -4605334 : -13658517);
                        ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect((float) ((column - runLength) * 3), (float) (row * 3), (float) (column * 3), (float) ((row + 1) * 3),
                                ScreenMetrics.paint);
                    }
                }

                if (this.miniMapBuffer != null && this.miniMapCanvas != null) {
                    canvas = this.miniMapCanvas;

                    for (int index = 0; index < GameState.units.size(); ++index) {
                        Npc npc = (Npc) GameState.units.elementAt(index);
                        int tileX = npc.getTileX();
                        int tileY = npc.getTileY();
                        boolean shown = true;
                        // Kinds 1, 3 and 4 clear shown and fall through to the shared branch, so
                        // they are skipped; every other kind gets a square at its tile, plus a
                        // marker for direction 2 or 1.
                        switch (npc.kind) {
                            case 1:
                            case 3:
                            case 4:
                                shown = false;
                            case 0:
                            case 5:
                            case 8:
                            default:
                                if (shown) {
                                    ScreenMetrics.paint.setColor(-16711936);
                                    ScreenMetrics.paint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect((float) (tileX * 3), (float) (tileY * 3), (float) ((tileX + 1) * 3), (float) ((tileY + 1) * 3), ScreenMetrics.paint);
                                    if (npc.direction == 2) {
                                        GameState.redMarker.drawAligned(canvas, tileX * 3 - 1, tileY * 3, 17, ScreenMetrics.paint);
                                    } else if (npc.direction == 1) {
                                        GameState.blueMarker.drawAligned(canvas, tileX * 3 - 2, tileY * 3, 17, ScreenMetrics.paint);
                                    }
                                }
                        }
                    }
                }

            }
        }
    }

    /**
     * Bound is the map's pixel height minus screenHeight, so the clamp follows any later change to
     * the screen height.
     */
    public final void setViewY(int y) {
        this.viewY = Layout.clamp(y, this.heightTiles * WorldMap.tileHeight - WorldMap.screenHeight);
    }

    /**
     * Draws every layer directly onto the given canvas with screenHeight set to the canvas height
     * and viewY clamped for it, then restores both and lays a color over the whole canvas.
     * setAlpha(255) afterwards resets the alpha that the overlay color put on the shared paint.
     */
    public final void drawFrozenFrame(Canvas canvas) {
        this.drawing = false;
        Layout.fillBackground(canvas, this.backgroundColor);
        int savedHeight = screenHeight;
        screenHeight = canvas.getHeight();
        int savedViewY = this.viewY;
        this.viewY = Layout.clamp(savedViewY, this.heightTiles * WorldMap.tileHeight - screenHeight);
        for (int index = 0; index < this.layers.length; ++index) {
            this.layers[index].draw(canvas);
        }

        this.viewY = savedViewY;
        screenHeight = savedHeight;
        ScreenMetrics.paint.setColor(-2140579454);
        canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), ScreenMetrics.paint);
        ScreenMetrics.paint.setAlpha(255);
        this.drawing = true;
    }

    /**
     * Draws a mission icon above NPCs whose speed is from 55 to 85, excluding 80 and 81. The icon
     * is scaled by invDensity, centered on the sprite's left edge x, and placed 7/8 of the sprite
     * height above its position; NPCs with no icon from GameState.getMissionIcon are skipped.
     */
    public final void drawEffects(Canvas canvas, Vector npcList) {
        if (npcList != null && !npcList.isEmpty()) {
            for (int index = 0; index < npcList.size(); ++index) {
                Npc npc = (Npc) npcList.elementAt(index);
                if (npc != null) {
                    if (npc.speed < 55 || npc.speed > 85 || npc.speed == 80 || npc.speed == 81) {
                        continue;
                    }

                    int screenX = npc.posX - this.viewX;
                    int screenY = npc.posY - this.viewY - npc.height * 7 / 8;
                    CachedImage image = GameState.getMissionIcon(npc);
                    if (image != null) {
                        int scaledWidth = Math.round((float) image.getWidth() * ScreenMetrics.invDensity);
                        int scaledHeight = Math.round((float) image.getHeight() * ScreenMetrics.invDensity);
                        image.drawRegion(canvas, 0, 0, image.getWidth(), image.getHeight(), screenX - (scaledWidth >> 1), screenY, scaledWidth, scaledHeight,
                                ScreenMetrics.paint);
                    }
                }
            }

        }
    }

    /**
     * Same filtering as addDamageText, but the text joins the queue drawn over the carried sprite.
     */
    public final void addBottomText(RichText text) {
        if (text != null && !MainActivity.instance.getString(R.string.empty_string).equals(text.toString())) {
            this.bottomTexts.add(new Object[] { text, Short.valueOf((short) 0) });
        }

    }

    /**
     * Any cell outside the map, and any bit beyond the stored bytes, counts as blocked; inside, a
     * clear bit means walkable.
     */
    public final boolean isWalkable(int cell, int row) {
        if (cell >= 0 && row >= 0 && cell < this.widthTiles && row < this.heightTiles) {
            int byteIndex = (this.widthTiles * row + cell) / 8;
            if (byteIndex >= 0 && byteIndex < this.walkMap.length) {
                int bitIndex = (this.widthTiles * row + cell) % 8;
                return (this.walkMap[byteIndex] & 1 << bitIndex) == 0;
            }
        }
        return false;
    }


    /**
     * Keeps a 22-tile window around the hero with 11 tiles on each side, pinned to the map edges.
     * Example: a 40-tile-high map with the hero at row 35 gives cameraY 18 (40 - 22); at row 20 it
     * gives 9; maps of 22 tiles or fewer always use 0. Reads GameState.instance.player without a
     * null check.
     */
    public final void updateScrollBounds() {
        int heroTileX = GameState.instance.player.getTileX();
        int heroTileY = GameState.instance.player.getTileY();
        this.leftPad = (22 - this.visibleTilesX) * 3 >> 1;
        this.rightEdge = this.leftPad + this.visibleTilesX * 3;
        if (this.heightTiles <= 22) {
            this.cameraY = 0;
        } else if (heroTileY < 11) {
            this.cameraY = 0;
        } else if (heroTileY >= this.heightTiles - 11) {
            this.cameraY = this.heightTiles - 22;
        } else {
            this.cameraY = heroTileY - 11;
        }

        if (this.widthTiles <= 22) {
            this.cameraX = 0;
        } else if (heroTileX < 11) {
            this.cameraX = 0;
        } else if (heroTileX >= this.widthTiles - 11) {
            this.cameraX = this.widthTiles - 22;
        } else {
            this.cameraX = heroTileX - 11;
        }

    }

    /**
     * Like drawFrozenFrame, but paints the through_barrier_battle_bg bitmap stretched over the
     * usable screen instead of the map layers, then the same color overlay. The viewY and
     * screenHeight swap is undone before the overlay.
     */
    public final void drawBackground(Canvas canvas) {
        this.drawing = false;
        Layout.fillBackground(canvas, this.backgroundColor);
        int savedHeight = screenHeight;
        screenHeight = canvas.getHeight();
        int savedViewY = this.viewY;
        this.viewY = Layout.clamp(savedViewY, this.heightTiles * WorldMap.tileHeight - screenHeight);
        CachedImage background = CachedImage.fromResource(R.drawable.through_barrier_battle_bg);
        background.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, ScreenMetrics.paint);
        this.viewY = savedViewY;
        screenHeight = savedHeight;
        ScreenMetrics.paint.setColor(-2140579454);
        canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), ScreenMetrics.paint);
        ScreenMetrics.paint.setAlpha(255);
        this.drawing = true;
    }

    /**
     * Empties only the bottom-text queue; damage texts keep rising.
     */
    public final void clearTexts() {
        if (!this.bottomTexts.isEmpty()) {
            this.bottomTexts.removeAllElements();
        }

    }

    /**
     * Lists the archive entry names still needed by references without a loaded bitmap: the path
     * when data is missing and the suffix when alphaData is missing. The first pass counts them so
     * the second can fill an array of exact size in the same order. Returns null when nothing is
     * needed or there are no references.
     */
    public final String[] collectNames() {
        if (this.npcs == null) {
            return null;
        } else {
            int count = 0;

            int index;
            for (index = 0; index < this.npcs.length; ++index) {
                if (this.npcs[index].image == null || !this.npcs[index].image.hasBitmap()) {
                    if (this.npcs[index].data == null && this.npcs[index].path.trim().length() > 0) {
                        ++count;
                    }

                    if (this.npcs[index].alphaData == null && this.npcs[index].suffix.trim().length() > 0) {
                        ++count;
                    }
                }
            }

            if (count == 0) {
                return null;
            } else {
                String[] names = new String[count];
                int next = 0;

                for (index = 0; index < this.npcs.length; ++index) {
                    if (this.npcs[index].image == null || !this.npcs[index].image.hasBitmap()) {
                        if (this.npcs[index].data == null && this.npcs[index].path.trim().length() > 0) {
                            names[next] = this.npcs[index].path;
                            ++next;
                        }

                        if (this.npcs[index].alphaData == null && this.npcs[index].suffix.trim().length() > 0) {
                            names[next] = this.npcs[index].suffix;
                            ++next;
                        }
                    }
                }

                return names;
            }
        }
    }

    /**
     * Frees only the minimap; the shared ring buffer is left to releaseBuffers.
     */
    public final void recycle() {
        this.miniMapCanvas = null;
        if (this.miniMapBuffer != null) {
            this.miniMapBuffer.release();
            this.miniMapBuffer = null;
        }

    }

    /**
     * Groups references by the archive their suffix and path belong to, using toPakName, so a
     * reference can sit under two archives. Each archive is then opened once to fill missing
     * alphaData from the suffix and data from the path. A reference already ready is loaded in the
     * first pass. Archives that PackedArchive.getByName cannot find are skipped, leaving their
     * references unloaded.
     */
    public final void resolveNames() {
        if (this.npcs != null) {
            Hashtable byPak = new Hashtable();

            int index;
            for (index = 0; index < this.npcs.length; ++index) {
                if (this.npcs[index].image == null || !this.npcs[index].image.hasBitmap()) {
                    if (this.npcs[index].suffix != null && this.npcs[index].suffix.trim().length() > 0) {
                        Layout.putIndexed(byPak, toPakName(this.npcs[index].suffix), this.npcs[index]);
                    }

                    if (this.npcs[index].path != null && this.npcs[index].path.trim().length() > 0) {
                        Layout.putIndexed(byPak, toPakName(this.npcs[index].path), this.npcs[index]);
                    }

                    if (this.npcs[index].isReady()) {
                        this.npcs[index].load();
                    }
                }
            }

            Enumeration keys = byPak.keys();

            while (keys.hasMoreElements()) {
                String pakName = (String) keys.nextElement();
                Vector refs = (Vector) byPak.get(pakName);
                PackedArchive archive = PackedArchive.getByName(pakName + MainActivity.instance.getString(R.string.pak_end));
                if (archive != null) {
                    for (index = 0; index < refs.size(); ++index) {
                        ResourceRef ref = (ResourceRef) refs.elementAt(index);
                        if (ref.image == null || !ref.image.hasBitmap()) {
                            if (ref.suffix != null && ref.suffix.trim().length() > 0 && ref.alphaData == null) {
                                ref.alphaData = archive.getEntryBytes(ref.suffix);
                            }

                            if (ref.path != null && ref.path.trim().length() > 0 && ref.data == null) {
                                ref.data = archive.getEntryBytes(ref.path);
                            }

                            if (ref.isReady()) {
                                ref.load();
                            }
                        }
                    }
                }
            }

        }
    }

    public final int getViewX() {
        return this.viewX;
    }

    public final int getViewY() {
        return this.viewY;
    }

    /**
     * Moves the view toward the spot that centers the hero, half a tile right on x so the sprite's
     * middle is centered; Layout.approach supplies the step from the current to the target value.
     * The cursor update runs even when there is no hero.
     */
    public final void centerOnPlayer() {
        Sprite hero = GameState.instance.player;
        if (hero != null) {
            this.viewX = Layout.approach(this.viewX, Layout.clamp(hero.posX - (WorldMap.screenWidth >> 1) + WorldMap.tileWidth / 2, this.widthTiles * WorldMap.tileWidth - WorldMap.screenWidth));
            this.viewY = Layout.approach(this.viewY, Layout.clamp(hero.posY - (WorldMap.screenHeight >> 1), this.heightTiles * WorldMap.tileHeight - WorldMap.screenHeight));
        }

        GameState.cursor.update();
    }

    /**
     * Paints every layer into the shared buffer canvas and covers it with the overlay color,
     * leaving wrapX, wrapY and forceRedraw unchanged.
     */
    public final void drawAll() {
        this.drawing = false;

        for (int index = 0; index < this.layers.length; ++index) {
            this.layers[index].draw(bufferCanvas);
        }

        ScreenMetrics.paint.setColor(-2140579454);
        bufferCanvas.drawRect(0.0F, 0.0F, (float) screenBuffer.getWidth(), (float) screenBuffer.getHeight(), ScreenMetrics.paint);
        ScreenMetrics.paint.setAlpha(255);
        this.drawing = true;
    }

    /**
     * Releases and clears only references that hold an image; the array is dropped in any case, so
     * later calls to collectNames or resolveNames find no references.
     */
    public final void releaseNpcs() {
        if (this.npcs != null) {
            for (int index = 0; index < this.npcs.length; ++index) {
                if (this.npcs[index] != null && this.npcs[index].image != null) {
                    this.npcs[index].image.release();
                    this.npcs[index].image = null;
                    this.npcs[index] = null;
                }
            }

            this.npcs = null;
        }

    }

    public final boolean isOutdoor() {
        return (this.flags & 1) > 0;
    }

    public final int getPixelWidth() {
        return this.widthTiles * WorldMap.tileWidth;
    }

    public final int getPixelHeight() {
        return this.heightTiles * WorldMap.tileHeight;
    }

    /**
     * Plain id checks against selectedId; the default -1 is neither a battle map nor a dungeon and
     * counts as a normal map.
     */
    public final boolean isBattleMap() {
        return this.selectedId == 2 || this.selectedId == 3 || this.selectedId == 1001 || this.selectedId == 1002;
    }

    public final boolean isNormalMap() {
        return this.selectedId != 2 && this.selectedId != 3 && this.selectedId != 4 && this.selectedId != 5
                && this.selectedId != 6 && this.selectedId != 9 && this.selectedId != 1001 && this.selectedId != 1002
                && this.selectedId != 1003 && this.selectedId != 1004 && this.selectedId != 1005 && this.selectedId != 2907;
    }

    public final boolean isDungeon() {
        return this.selectedId == 1500;
    }

    public final boolean isNoFly() {
        return (this.flags & 16) != 0;
    }


}
