/*
 * Holds global screen state, filled once by init from the activity before other code reads it.
 * init reads the display size and subtracts per-edge insets loaded from an app-private file. From
 * the remaining size it works out scale factors against a 480 by 320 base layout, plus variants
 * for low, high and extra-high density. getScaleX, getScaleY and getMinScale pick among those
 * factors by density constant. The shared paint and textPaint are set up with the layout font
 * size.
 */
package mmo3.android.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Locale;

import game.main.MainActivity;
import mmo3.android.archive.Layout;

/**
 * 屏幕计量类，用于配置参数和屏幕缩放配置
 * 
 */
public final class ScreenMetrics
{
	private static float	baseX, baseY;
	public static float	scale, invScale;
	/**
	 * 基础屏幕高宽
	 */
	public static int		screenWidth, screenHeight;

	public static int		usableWidth, usableHeight;

	public static int		offsetX, offsetY;

	public static Resources	resources;

	public static Configuration	configuration;

	public static Locale		locale;

	public static int		densityDpi;

	public static float		density, invDensity;

	public static Paint.FontMetricsInt	fontMetrics;

	private static float	ldpiX, ldpiY;
	private static float	hdpiX, hdpiY;
	private static float	xhdpiX, xhdpiY;

	/**
	 * Edge insets in pixels; even indices shrink the usable width and odd indices shrink the
	 * usable height.
	 */
	public static int[]	insets	= new int[4];

	public static boolean	flagOne	= false, flagTwo = false, flagThree = false;

	public static Paint			paint			= new Paint();

	public static TextPaint		textPaint		= new TextPaint();

	/**
	 * Returns the smaller of the two axis factors for the given density, so content scaled by it
	 * fits both dimensions. Any density other than low, high or extra-high uses the base factors.
	 */
	public static final float getMinScale(int density){
		switch(density){
			default:
				return(baseX <= baseY) ? baseX : baseY;
			case DisplayMetrics.DENSITY_LOW:
				return(ldpiX <= ldpiY) ? ldpiX : ldpiY;
			case DisplayMetrics.DENSITY_HIGH:
				return(hdpiX <= hdpiY) ? hdpiX : hdpiY;
			case DisplayMetrics.DENSITY_XHIGH:
				return(xhdpiX <= xhdpiY) ? xhdpiX : xhdpiY;
		}
	}

	public static final void init(Activity activity){
		resources = activity.getResources();
		configuration = resources.getConfiguration();
		locale = configuration.locale;
		densityDpi = resources.getDisplayMetrics().densityDpi;
		density = resources.getDisplayMetrics().density;
		invDensity = 1.0f / density;

		final Display d = activity.getWindowManager().getDefaultDisplay();
		usableWidth = screenWidth = d.getWidth();
		usableHeight = screenHeight = d.getHeight();
		FileInputStream scrFileInStr = null;
		final ByteArrayOutputStream scrOutStr = new ByteArrayOutputStream();
		byte[] scrData = null;
		// If the file is missing or cannot be read, scrData stays null and the insets and flags
		// keep their current values.
		try{
			// 读取屏幕边距配置文件 mmo3_scr
			scrFileInStr = MainActivity.instance.openFileInput("mmo3_scr");
			final byte[] data = new byte[1024];
			int readBytes;
			while((readBytes = scrFileInStr.read(data)) > 0){
				scrOutStr.write(data, 0, readBytes);
			}
			scrData = scrOutStr.toByteArray();
		}catch(Exception e){
		}finally{
			if(scrFileInStr != null){
				try{
					scrFileInStr.close();
				}catch(Exception e){
				}
				try{
					scrOutStr.close();
				}catch(Exception e){
				}
			}
		}
		if(scrData != null){
			final ByteArrayInputStream scrInStr = new ByteArrayInputStream(scrData);
			final DataInputStream scrdIn = new DataInputStream(scrInStr);
			// Reads four big-endian ints for the insets, then three booleans. A short file fills
			// what it can and leaves the rest unchanged.
			try{
				insets[0] = scrdIn.readInt();
				insets[1] = scrdIn.readInt();
				insets[2] = scrdIn.readInt();
				insets[3] = scrdIn.readInt();
				flagOne = scrdIn.readBoolean();
				flagTwo = scrdIn.readBoolean();
				flagThree = scrdIn.readBoolean();
			}catch(Exception e){
			}finally{
				try{
					scrdIn.close();
				}catch(Exception e){
				}
				try{
					scrInStr.close();
				}catch(Exception e){
				}
			}
		}
		// Each inset is capped at one eighth of its screen dimension. For example, on an 800-wide
		// screen a left inset of 150 becomes 100, leaving a usable width of 700 before the right
		// inset is taken off.
		if( insets != null ){
			for( int i = 0; i < insets.length; i++ ){
				if((i & 1) == 0)
				{
					if(insets[i] > screenWidth >> 3) insets[i] = screenWidth >> 3;
					usableWidth -= insets[i];
				}else{
					if(insets[i] > screenHeight >> 3) insets[i] = screenHeight >> 3;
					usableHeight -= insets[i];
				}
			}
		}
		offsetX = usableWidth >> 1;
		offsetY = usableHeight >> 1;
		// Factors are relative to a 480x320 base; for example, a usable area of 960x640 gives
		// baseX 2 and baseY 2.
		baseX = usableWidth * 1.0f / 480;
		baseY = usableHeight * 1.0f / 320;
		scale = Math.min(baseX, baseY);
		invScale = 1.0f / scale;
		// Density variants rescale by 160 divided by that density's dpi. With baseX 2, ldpi gives
		// about 2.67, hdpi about 1.33 and xhdpi 1.
		ldpiX = baseX * 160 / 120;
		ldpiY = baseY * 160 / 120;
		hdpiX = baseX * 160 / 240;
		hdpiY = baseY * 160 / 240;
		xhdpiX = baseX * 160 / 320;
		xhdpiY = baseY * 160 / 320;

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(Layout.fontSize);

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(Layout.fontSize);
		textPaint.setTypeface(Typeface.DEFAULT);
		fontMetrics = textPaint.getFontMetricsInt();
		// Called last, after the paints and fontMetrics are configured.
		Layout.init();
	}

	public static final float getScaleX(int density){
		switch(density){
			default:
				return baseX;
			case DisplayMetrics.DENSITY_LOW:
				return ldpiX;
			case DisplayMetrics.DENSITY_HIGH:
				return hdpiX;
			case DisplayMetrics.DENSITY_XHIGH:
				return xhdpiX;
		}
	}

	public static final float getScaleY(int density){
		switch(density){
			default:
				return baseY;
			case DisplayMetrics.DENSITY_LOW:
				return ldpiY;
			case DisplayMetrics.DENSITY_HIGH:
				return hdpiY;
			case DisplayMetrics.DENSITY_XHIGH:
				return xhdpiY;
		}
	}
}
