/*
 * Base class for positioned actors, holding a type code, size, an anchor from 0 to 8, neighbour
 * links and a six-slot trail of movement offsets. Direction codes are shared by its static
 * helpers: 0 is +x, 1 is -x, 2 is +y, 3 is -y, 5 to 8 are diagonals, and 4 means none. Subclasses
 * supply update() and draw(), while move, moveDirection and snapToTile change the position and
 * moveInDirection only records offsets into the trail.
 */
package mmo3.android.actor;

import android.graphics.Canvas;

public abstract class Sprite {
  public static byte STATE_ACTIVE = 1;
  /**
   * Maps index 0 to 3 to the direction codes 3, 0, 2, 1.
   */
  public static final byte[] DIRECTION_MAP = { 3, 0, 2, 1 };
  public static byte STATE_IDLE = 2;

  public int tileId = -1;
  public byte type = -1;
  public int posX = 0;
  public int posY = 0;
  public int width = 0;
  public int height = 0;
  public int velocityX = 0;
  public int frame = 0;
  public String label = null;
  public byte flags = 0;
  protected int anchor = 4;
  public boolean visible = true;
  public byte priority = 4;
  /**
   * Six (dx, dy) offset pairs, filled by recordTrail.
   */
  public int[][] trail = new int[6][2];
  public int trailHead = 0;
  public int trailCount = 0;
  private static int[] zeroOffset;
  public Sprite previous = null;
  public Sprite next = null;

  public Sprite(byte t)
  {
    type = t;
  }

  public static boolean isCardinal(int dir)
  {
    boolean flag = false;
    if ((dir == 2) ||
      (dir == 3) ||
      (dir == 1) ||
      (dir == 0)) {
      flag = true;
    }

    return flag;
  }

  public static byte oppositeDirection(int dir)
  {
    // Any code not listed, including 4, yields 4.
    byte result = 4;
    switch (dir) {
    case 2:
      result = 3;
      break;
    case 0:
      result = 1;
      break;
    case 3:
      result = 2;
      break;
    case 1:
      result = 0;
      break;
    case 8:
      result = 5;
      break;
    case 5:
      result = 8;
      break;
    case 7:
      result = 6;
      break;
    case 6:
      result = 7;
      break;
    }

    return result;
  }

  // Unknown directions share one zero offset array.
  public static int[] directionOffset(int dir, int step) {
    // Each listed code gets a new array; for example, direction 7 with step 2 returns {2, -2}.
    int[] offset = new int[2];
    switch (dir) {
    case 2:
      offset[0] = 0; offset[1] = step;
      break;
    case 3:
      offset[0] = 0; offset[1] = (-step);
      break;
    case 0:
      offset[0] = step; offset[1] = 0;
      break;
    case 1:
      offset[0] = (-step); offset[1] = 0;
      break;
    case 8:
      offset[0] = step; offset[1] = step;
      break;
    case 5:
      offset[0] = (-step); offset[1] = (-step);
      break;
    case 7:
      offset[0] = step; offset[1] = (-step);
      break;
    case 6:
      offset[0] = (-step); offset[1] = step;
      break;
    default:
      if (zeroOffset == null)
        zeroOffset = new int[] { 0, 0 };
      offset = zeroOffset;
      break;
    }

    return offset;
  }

  public static byte directionOf(int dx, int dy) {
    byte result = 4;
    // Horizontal movement wins: dx 3, dy -5 gives 0; both zero gives 4.
    if (dx > 0) result = 0;
    else if (dx < 0) result = 1;
    else if (dy > 0) result = 2;
    else if (dy < 0) { result = 3;
    }
    return result;
  }

  public final void setAnchor(int a)
  {
    // Values outside 0 to 8 are ignored and leave the anchor as it was.
    if ((a >= 0) && (a <= 8))
      anchor = a;
  }

  public final void move(int dx, int dy)
  {
    posX += dx;
    posY += dy;
  }

  public final void moveDirection(int dir, int step)
  {
    // Codes without a case leave the position unchanged.
    switch (dir) {
    case 0:
      posX += step;
      break;
    case 1:
      posX -= step;
      break;
    case 2:
      posY += step;
      break;
    case 3:
      posY -= step;
      break;
    case 8:
      posX += step;
      posY += step;
      break;
    case 5:
      posX -= step;
      posY -= step;
      break;
    case 7:
      posX += step;
      posY -= step;
      break;
    case 6:
      posX -= step;
      posY += step;
    case 4:
    }
  }
  public final void moveInDirection(int dir, int step) {
    // The sign of step is dropped and the direction alone sets the sign, so direction 1 with step
    // -3 records (-3, 0); the position itself is not moved.
    int step2 = Math.abs(step);
    switch (dir) {
    case 0:
      recordTrail(step2, 0); break;
    case 1:
      recordTrail(-step2, 0); break;
    case 2:
      recordTrail(0, step2); break;
    case 3:
      recordTrail(0, -step2); break;
    case 4:
      break;
    case 7:
      recordTrail(step2, -step2); break;
    case 6:
      recordTrail(-step2, step2); break;
    case 8:
      recordTrail(step2, step2); break;
    case 5:
      recordTrail(-step2, -step2);
    }
  }

  public final int getTileX()
  {
    // Integer division truncates toward zero, so 37 with a 16-wide tile is tile 2.
    return posX / mmo3.android.map.WorldMap.tileWidth;
  }

  public final int getTileY() {
    return posY / mmo3.android.map.WorldMap.tileHeight;
  }
  public final int getAnchor() {
    return anchor;
  }

  public final byte getType() {
    return type;
  }

  public void onTick()
  {
  }

  public abstract void update();

  public abstract void draw(Canvas paramCanvas, int paramInt1, int paramInt2);

  public final void snapToTile()
  {
    // Rounds down to the tile's top-left corner: 37 with tile width 16 becomes 32.
    posX = (posX / mmo3.android.map.WorldMap.tileWidth * mmo3.android.map.WorldMap.tileWidth);
    posY = (posY / mmo3.android.map.WorldMap.tileHeight * mmo3.android.map.WorldMap.tileHeight);
  }
  public final boolean isTypeOne() {
    return type == 1;
  }
  public final boolean isTypeTwo() {
    return type == 2;
  }
  public final boolean isTypeFour() {
    return type == 4;
  }
  public final boolean isTypeEight() {
    return type == 8;
  }

  public final boolean isSpecial() {
    // True only for type 8 with tileId from 10001 to 10999.
    return (type == 8) && (tileId > 10000) && (tileId < 11000);
  }
  public final void clearTrail() {
    trailCount = 0;
    trailHead = 0;
    for (int i = 0; i < trail.length; i++) {
      trail[i][1] = 0;
      trail[i][0] = 0;
    }
  }
  // Fills the trail until one slot short of its length, then overwrites it as a ring.
  public final void recordTrail(int offX, int offY) {
    // With six slots, the first five calls fill slots 0 to 4, and later calls write at trailHead:
    // 0, 1, up to 5, then back to 0.
    if (trailCount < trail.length - 1) {
      trail[trailCount][0] = offX;
      trail[trailCount][1] = offY;
      trailCount += 1;
    } else {
      trail[trailHead][0] = offX;
      trail[trailHead][1] = offY;
      trailHead = ((trailHead + 1) % trail.length);
    }
  }
}
