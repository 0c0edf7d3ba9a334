/*
 * Draws either an AnimatedSprite or an Animation, centred horizontally on a baseline, and advances
 * it by itself at most once per 50 ms when autoAdvance is set. When the screen scale is not 1,
 * updateSize and setSizeScaled make an unscaled offscreen CachedImage. drawContent paints into it
 * and then stretches it to the scaled width and height; with no offscreen it draws straight onto
 * the given canvas. The grayed flag tints the shared paint, and the highlighted flag fills the
 * background.
 */
package mmo3.android.chatinput;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.image.Animation;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;

/**
 * 特效/精灵视图组件，用来显示精灵动作。这个组件会不断地调用 AnimatedSprite 的 advance() 方法自动推进动画动作
 */
public final class EffectView extends ClickableView
{
	/**
	 * Zero saturation turns every drawn colour grey; drawContent applies it to the shared paint
	 * only while it draws.
	 */
	public static final ColorMatrixColorFilter	GRAYSCALE_FILTER;
	static{
		final ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		GRAYSCALE_FILTER = new ColorMatrixColorFilter(cm);
	}
	public AnimatedSprite						sprite			= null;
	public Animation							effect			= null;
	public boolean								flipped			= false;
	public boolean								autoAdvance		= true;
	private CachedImage							offscreen;

	/**
	 * Baseline y in drawing-area pixels; zero means the bottom edge of the drawing area.
	 */
	public int									yOffset			= 0;

	public int									stateIndex		= 0;
	private long								lastStepTime	= 0;
	public boolean								highlighted		= false;
	public boolean								grayed			= false;

	public EffectView( AnimatedSprite sprite ){
		this.sprite = sprite;
		updateSize(true);
		setAccepting(false);
	}

	public EffectView( Animation effect ){
		this(effect, true);
	}

	public EffectView( Animation effect, boolean scale ){
		this.effect = effect;
		updateSize(scale);
		setAccepting(false);
	}

	/**
	 * Size comes first from a sprite whose player reports a positive max width, then from the
	 * animation, then from a quarter of usable width by half of usable height. With a scale other
	 * than 1, an offscreen of the unscaled size is reused if it matches and rebuilt if not, and
	 * then width and height are multiplied by the scale. For example, a 100x80 animation at scale
	 * 1.5 gets a 100x80 offscreen and a 150x120 view.
	 */
	private void updateSize( boolean scale ){
		if( sprite != null && sprite.getPlayer() != null && sprite.getPlayer().getMaxWidth() > 0 ){
			width = sprite.getPlayer().getMaxWidth();
			height = sprite.getPlayer().getMaxHeight();
		}else if( effect != null ){
			width = effect.getMaxDepth();
			height = effect.getMaxHeight();
		}else{
			width = ScreenMetrics.offsetX >> 2;
			height = ScreenMetrics.offsetY >> 1;
		}
		final float a = ScreenMetrics.getMinScale(DisplayMetrics.DENSITY_DEFAULT);
		if( scale && Math.abs(a - 1.0f) > 0.00001f ){
			if( offscreen != null && (offscreen.getWidth() != width || offscreen.getHeight() != height) ){
				offscreen.release();
			}else if( offscreen != null && offscreen.getWidth() == width && offscreen.getHeight() == height ){
				width *= a;
				height *= a;
				return;
			}
			offscreen = CachedImage.create(width, height);
			yOffset = offscreen.getHeight();
			width *= a;
			height *= a;
		}
	}

	@Override
	public final void onUpdate(){
		super.onUpdate();
		if( offscreen != null ){
			offscreen.release();
			offscreen = null;
		}
	}

	public void setSize( int w, int h ){
		setSizeScaled(w, h, true);
	}

	/**
	 * Only grows: a request smaller than the current size on either axis is ignored. The offscreen
	 * size is the request divided by the scale, and yOffset becomes the midpoint of the old and
	 * new offscreen heights. For example, at scale 2 a 200x160 request gives a 100x80 offscreen.
	 */
	public void setSizeScaled( int w, int h, boolean scale ){
		if( w < width || h < height ){
			return;
		}else{
			final float a = ScreenMetrics.getMinScale(DisplayMetrics.DENSITY_DEFAULT);
			if( a != 1 ){
				final int scaledW = (int)(w / a);
				final int scaledH = (int)(h / a);
				if( scale && Math.abs(a - 1.0f) > 0.00001f ){
					int oldH = scaledH;
					if( offscreen != null ){
						oldH = offscreen.getHeight();
						if( offscreen.getWidth() == scaledW && offscreen.getHeight() == scaledH ){
							return;
						}
						offscreen.release();
					}
					offscreen = CachedImage.create(scaledW, scaledH);
					yOffset = (oldH + scaledH) >> 1;
					width = w;
					height = h;
				}
			}
		}
	}

	public void setEffect( Animation effect ){
		this.effect = effect;
		updateSize(true);
	}

	public void setEffect( AnimatedSprite sprite ){
		this.sprite = sprite;
		updateSize(true);
	}

	public void setEffectFlipped( Animation effect, boolean scale ){
		this.effect = effect;
		updateSize(scale);
	}

	public final void updateClipRect(){
		updateSize(true);
	}

	public final AnimatedSprite getSprite(){
		return sprite;
	}

	@Override
	public final void drawContent( Canvas c ){
		if( grayed ){
			ScreenMetrics.paint.setColorFilter(GRAYSCALE_FILTER);
		}
		if( sprite == null && effect == null ){
			super.drawContent(c);
		}else{
			int w = width, h = height;
			Canvas c2 = c;
			if( offscreen != null ){
				c2 = offscreen.getCanvas();
				c2.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				w = offscreen.getWidth();
				h = offscreen.getHeight();
			}
			// With no yOffset, the content rests on the bottom edge of the drawing area.
			final int y = yOffset == 0 ? h : yOffset;
			if( highlighted ){
				ScreenMetrics.paint.setColor(selected ? 0xff666666 : 0xff204a48);
				Layout.fillRect(c2, 0, w, h);
			}
			if( sprite != null ){
				// Steps are gated by time, so the animation speed does not depend on how often
				// draw is called.
				if( autoAdvance && System.currentTimeMillis() - lastStepTime > 50 ){
					sprite.update();
					lastStepTime = System.currentTimeMillis();
				}
				sprite.draw(c2, w >> 1, y);
			}else if( effect != null ){
				if( autoAdvance && System.currentTimeMillis() - lastStepTime > 50 ){
					effect.advance();
					lastStepTime = System.currentTimeMillis();
				}
				effect.drawMirrored(c2, w >> 1, y, flipped, ScreenMetrics.paint);
			}
			if( offscreen != null ){
				offscreen.drawNinePatch(c, 0, 0, width, height, ScreenMetrics.paint);
			}
		}
		// Cleared so the grey filter does not carry over to other code that shares this paint.
		ScreenMetrics.paint.setColorFilter(null);
	}
}
