/*
 * Reads the default display's metrics and the resource configuration when constructed, and reports
 * the screen density and the screen size bucket from them.
 */
package com.tapjoy.advertiser;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Utility class that determines details about the screen device.
 */
public class TapjoyDisplayMetricsUtil {
	private DisplayMetrics	metrics;
	private Configuration configuration;

	private Context context;

	/**
	 * metrics is filled once here, so the density reflects the display at construction time.
	 */
	public TapjoyDisplayMetricsUtil(Context context) {
		this.context = context;
		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		Resources resources = context.getResources();
		configuration = resources.getConfiguration();
	}

	public int getScreenDensity() {
		return metrics.densityDpi;
	}

	/**
	 * @return constants are either Configuration.SCREENLAYOUT_SIZE_SMALL,
	 *         Configuration.SCREENLAYOUT_SIZE_NORMAL,
	 *         Configuration.SCREENLAYOUT_SIZE_LARGE or
	 *         Configuration.SCREENLAYOUT_SIZE_XLARGE
	 */
	public int getScreenLayoutSize() {
		// The mask keeps only the size bits of screenLayout, dropping the long-screen and
		// layout-direction flags.
		int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize;
	}
}
