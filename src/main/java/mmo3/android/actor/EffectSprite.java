/*
 * Short-lived visual effects: a bouncing number or frame stack, a timed flash bar with images, a
 * single aligned image, and a padded multi-line text label. Each factory sets a type code that
 * draw() switches on, plus the starting position and a tick count in duration. update() advances
 * velocity, position, the wobble offset and the elapsed tick, and isFinished() compares elapsed
 * with duration. The animation frame is picked in proportion to elapsed over duration, and a
 * positive delay holds back motion, ageing and drawing alike.
 */
package mmo3.android.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.map.WorldMap;
import game.main.GameResources;
import game.main.MainActivity;

public class EffectSprite extends Sprite
{
  /**
   * As an ARGB int, -65536 is 0xFFFF0000, opaque red; it colours the plain number text (type 6)
   * and the flash bar (type 13).
   */
  private int color = -65536;
  private int number = 0;
  /**
   * 20 is 0x10 | 0x4; in the scaled branch of drawAligned, 0x4 centres the image horizontally and
   * 0x10 lifts it by its full height.
   */
  public int alignFlags = 20;
  private String[] lines = null;
  private CachedImage[][] cells = null;
  public int velocityXAcc = 0;
  public int velocityY = 0;
  public int accelX = 0;
  public int accelY = 0;
  /**
   * Wobble direction: 0 means off, otherwise plus or minus 1; update() flips it at the ends of the
   * swing.
   */
  private byte wobbleDir = 0;
  private int wobble = 0;
  /**
   * The type 6 path never reads startX; createLabel stores its last two arguments here and in
   * floorY.
   */
  public int startX = 0;
  public int floorY = 0;
  public int duration = 0;
  public int elapsed = 0;
  public int delay = 0;

  protected EffectSprite(byte sprType)
  {
    super(sprType);
  }

  /**
   * Type 6 effect showing value with per-frame images; floorY equals the start y, so a downward
   * bounce returns to the spawn height.
   */
  public static EffectSprite createFrames(int value, CachedImage[][] images, int dur, int x, int y)
  {
    EffectSprite spr = new EffectSprite((byte)6);
    spr.number = value;
    spr.cells = images;
    spr.posX = x;
    spr.posY = y;
    spr.startX = x;
    spr.floorY = y;
    spr.duration = dur;
    return spr;
  }

  /**
   * Type 13 flash bar lasting 30 ticks, drawn at the screen offsets rather than at a world
   * position.
   */
  public static EffectSprite createTimed(CachedImage img, int col) {
    EffectSprite spr = new EffectSprite((byte)13);
    spr.cells = new CachedImage[][] { { img } };
    spr.color = col;
    spr.duration = 30;
    return spr;
  }

  /**
   * Type 5 single image drawn through drawAligned for 20 ticks; it only moves if the caller sets
   * velocities or accelerations.
   */
  public static EffectSprite createFalling(CachedImage img, int x, int y)
  {
    EffectSprite spr = new EffectSprite((byte)5);
    spr.cells = new CachedImage[][] { { img } };
    spr.posX = x;
    spr.posY = y;
    spr.duration = 20;
    return spr;
  }

  public static EffectSprite createLabel(String[] additionInfo, int x, int y, int w, int h, int vx, int vy) {
    // A null line array yields no sprite, so callers must check the result.
    if (additionInfo == null) return null;
    EffectSprite spr = new EffectSprite((byte)12);
    spr.lines = additionInfo;
    spr.posX = x;
    spr.posY = y;
    spr.width = w;
    spr.height = h;
    spr.startX = vx;
    spr.floorY = vy;
    spr.duration = 40;
    return spr;
  }

  /**
   * Negative duration never finishes and zero finishes at once; otherwise duration 30 reports
   * finished once elapsed reaches 29.
   */
  public boolean isFinished()
  {
    boolean flag = false;
    if (duration >= 0) {
      if (duration == 0) flag = true;
      else if (elapsed >= duration - 1) flag = true;
    }
    return flag;
  }

  @Override
  public void update()
  {
    // While delayed, neither position nor elapsed changes, so the effect's lifetime starts only
    // after the delay.
    if (delay > 0) { delay -= 1;
    } else {
      if (type == 6) {
        velocityXAcc += accelX;
        posX += velocityXAcc;
        velocityY += accelY;
        posY += velocityY;
        // Bounce: if velocityY is 10 when posY passes floorY, posY is clamped and velocityY
        // becomes -8, losing a fifth of the speed each hit.
        if (posY > floorY) {
          posY = floorY;
          velocityY = (-(int)(velocityY * 0.8F));
        }
      } else {
        velocityXAcc += accelX;
        velocityY += accelY;
        posX += velocityXAcc;
        posY += velocityY;
      }
      // Starting from setWobbling(true): wobble goes 0, -3 (flip to +1), 0, 3 (flip to -1), 0, -3,
      // swinging between -3 and 3.
      if (wobbleDir != 0) {
        wobble += 3 * wobbleDir;
        if (((wobbleDir > 0) && (wobble >= 3 * wobbleDir)) || ((wobbleDir < 0) && (wobble <= 3 * wobbleDir))) {
          wobbleDir = ((byte)-wobbleDir);
        }
      }
      elapsed += 1;
    }
  }

  private void drawFlashBar(Canvas g)
  {
    if (cells != null) {
      int y = mmo3.android.screen.ScreenMetrics.offsetY;
      int currentX = mmo3.android.screen.ScreenMetrics.offsetX;
      if (mmo3.android.screen.ScreenMetrics.flagOne) {
        y = (int)(y * mmo3.android.screen.ScreenMetrics.invScale);
        currentX = (int)(currentX * mmo3.android.screen.ScreenMetrics.invScale);
      }
      mmo3.android.screen.ScreenMetrics.paint.setColor(color);
      mmo3.android.screen.ScreenMetrics.paint.setStyle(Paint.Style.FILL);
      // With duration 30: elapsed 0 to 4 draws a thin full-width line, 5 a thicker bar to
      // currentX, 6 a bar to twice currentX, then no bar; the images still draw every tick.
      if (elapsed < duration / 6) g.drawRect(0.0F, y - 2, mmo3.android.screen.ScreenMetrics.usableWidth, y + 2, mmo3.android.screen.ScreenMetrics.paint);
      else if (elapsed < duration / 5) g.drawRect(0.0F, y - 4, currentX, y + 4, mmo3.android.screen.ScreenMetrics.paint);
      else if (elapsed < duration / 4) g.drawRect(0.0F, y - 3, currentX << 1, y + 3, mmo3.android.screen.ScreenMetrics.paint);
      // Frame index scales elapsed to the frame count: 3 frames, duration 30, elapsed 15 gives
      // frame 1.
      int i = duration == 0 ? 0 : elapsed * cells.length / duration;
      if (cells[i] != null) {
        for (int col = 0; col < cells.length; col++)
          if (cells[i][col] != null)
          {
            int w = cells[i][col].getWidth();
            int h = cells[i][col].getHeight();
            if (mmo3.android.screen.ScreenMetrics.flagOne) {
              w = (int)(w * mmo3.android.screen.ScreenMetrics.invScale);
              h = (int)(h * mmo3.android.screen.ScreenMetrics.invScale);
            }
            // Each image is centred on the point (currentX, y).
            cells[i][col].drawNinePatch(g, currentX - (w >> 1), y - (h >> 1), w, h, mmo3.android.screen.ScreenMetrics.paint);
          }
      }
    }
  }

  private void drawAligned(Canvas g, int x, int y)
  {
    if (cells != null) {
      int i = duration == 0 ? 0 : elapsed * cells.length / duration;
      if (cells[i] != null) {
        for (int k = 0; k < cells.length; k++) {
          if (cells[i][k] != null) {
            // With flagOne the size is scaled by invDensity and alignment is done here; otherwise
            // CachedImage.drawAligned applies alignFlags itself.
            if (mmo3.android.screen.ScreenMetrics.flagOne) {
              int w = Math.round(cells[i][k].getWidth() * mmo3.android.screen.ScreenMetrics.invDensity);
              int h = Math.round(cells[i][k].getHeight() * mmo3.android.screen.ScreenMetrics.invDensity);
              if ((alignFlags & 0x4) != 0) x -= (w >> 1);
              else if ((alignFlags & 0x2) != 0) x -= w;
              if ((alignFlags & 0x20) != 0) y -= (h >> 1);
              else if ((alignFlags & 0x10) != 0) y -= h;
              cells[i][k].drawNinePatch(g, x, y, w, h, mmo3.android.screen.ScreenMetrics.paint);
            } else {
              cells[i][k].drawAligned(g, x, y, alignFlags, mmo3.android.screen.ScreenMetrics.paint);
            }
          }
        }
      }
    }
  }

  private void drawLabel(Canvas g, int x, int y) {
    if (lines != null) {
      // Centres the panel on x, then keeps it inside the screen width; the limits and padding
      // differ between the flagOne and normal modes.
      x -= (width >> 1);
      int lineHeight = Math.round(Layout.fontSize * mmo3.android.screen.ScreenMetrics.invScale);
      if (mmo3.android.screen.ScreenMetrics.flagOne) {
        if (x < 0) x = 4;
        else if (x + width > WorldMap.screenWidth) x = WorldMap.screenWidth - width - 4;
        // The sign background extends past the text by 4 pixels left and top, and the bottom
        // padding is larger than the top.
        game.android.battle.GameState.sign1Image.drawNinePatch(g, x - 4, y - 4, width + 8, height + 12, mmo3.android.screen.ScreenMetrics.paint);
      } else {
        if (x < 0) x = Layout.paddingX;
        else if (x + width > mmo3.android.screen.ScreenMetrics.usableWidth) {
          x = mmo3.android.screen.ScreenMetrics.usableWidth - width - Layout.paddingX;
        }
        game.android.battle.GameState.sign1Image.drawNinePatch(g, x - Layout.paddingX, y - Layout.paddingY, width + (Layout.paddingX << 1), height + Layout.paddingY * 3, mmo3.android.screen.ScreenMetrics.paint);
      }

      // The line height is the font size scaled by invScale; the shared text size is put back to
      // Layout.fontSize after the loop.
      mmo3.android.screen.ScreenMetrics.textPaint.setTextSize(lineHeight);
      mmo3.android.screen.ScreenMetrics.textPaint.setColor(-1);
      for (int k = 0; k < lines.length; k++) {
        // Lines stack downward from y, each advanced by one scaled line height and drawn with
        // alignment flag 9.
        mmo3.android.archive.Layout.drawText(g, lines[k], x, y, 9);
        y += lineHeight;
      }

      mmo3.android.screen.ScreenMetrics.textPaint.setTextSize(mmo3.android.archive.Layout.fontSize);
    }
  }

  public final void setWobbling(boolean val)
  {
    // Passing false stops the swing but leaves the current wobble offset in place.
    wobbleDir = (byte)(val ? -1 : 0);
  }

  public final void setDelay(int t) {
    delay = t;
  }

  @Override
  public void draw(Canvas g, int x, int y)
  {
    if (delay <= 0)
      switch (type) {
      case 6:
        // Without images the number is drawn as text, prefixed by a string resource, in the colour
        // field.
        if (cells == null) {
          mmo3.android.screen.ScreenMetrics.paint.setColor(color);
          MainActivity activity = MainActivity.instance;
          mmo3.android.archive.Layout.drawText(g, activity.getString(R.string.empty_string) + number, x, y, alignFlags);
        } else {
          int i = duration == 0 ? 0 : elapsed * cells.length / duration;
          if (cells[i] != null) {
            // Layers from the last index down to 1 are drawn first, then layer 0 with the number
            // on top; wobble shifts both right and up together.
            for (int k = cells[i].length - 1; k > 0; k--) {
              cells[i][k].drawAligned(g, x + wobble, y - wobble, alignFlags, mmo3.android.screen.ScreenMetrics.paint);
            }
            mmo3.android.archive.Layout.drawNumbered(g, cells[i][0], number, x + wobble, y - wobble, alignFlags, mmo3.android.screen.ScreenMetrics.flagOne);
          }
        }

        break;
      case 12:
        drawLabel(g, x, y);
        break;
      case 13:
        drawFlashBar(g);
        break;
      case 5:
        drawAligned(g, x, y);
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      default:
        break;
      }
  }
}
