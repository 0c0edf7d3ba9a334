/*
 * Applies a stored brightness level to the activity window. MainActivity.setBrightness posts it
 * with runOnUiThread, so the window attributes are changed on the UI thread.
 */
package game.main;

import android.view.Window;
import android.view.WindowManager;

final class BrightnessRunnable implements Runnable {
	final MainActivity	activity;
	final float	brightness;

	BrightnessRunnable(final MainActivity activity, final float level) {
		this.activity = activity;
		brightness = level;
	}

	@Override
	public final void run() {
		final Window window = activity.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}
}
