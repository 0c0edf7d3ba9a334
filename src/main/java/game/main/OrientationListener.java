/*
 * Accelerometer listener that turns the x-axis reading into a requested landscape or
 * reverse-landscape orientation and records it in GameState.orientation. While
 * GameState.lockScreen is set, each event just reapplies the recorded orientation.
 */
package game.main;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;

import game.android.battle.GameState;

final class OrientationListener implements SensorEventListener {
	final MainActivity activity;

	OrientationListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {}

	@Override
	public final void onSensorChanged(final SensorEvent ev) {
		if (GameState.lockScreen)
			activity.setRequestedOrientation(GameState.orientation);
		else if (ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			final int orientation = activity.getRequestedOrientation();
			// Readings between -4 and 4 change nothing. For example, x = 5 requests landscape, x =
			// -6 requests reverse landscape, and x = 2 keeps the current orientation.
			final float v0 = ev.values[0];
			if (v0 >= 4) {
				// Requests only when the orientation differs, so repeated events with the same
				// reading do not re-request it.
				if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					GameState.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (v0 < -4)
					if (Build.VERSION.SDK_INT >= 9) {
						if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							GameState.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						}
					}
			}
		}
	}

}
