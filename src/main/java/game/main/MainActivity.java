/*
 * Hosts the game. The first onCreate stores the static instance and sets up the window, network,
 * accelerometer, login SDK and telephony identifiers, then fills a RelativeLayout with a GameView.
 * Lifecycle callbacks set the shared static GameView.paused flag, which the game loop thread
 * polls. They also pause or loop music and register or unregister the accelerometer listener. The
 * back key goes to GameView first and falls back to an exit dialog handled by ExitDialogListener.
 */
package game.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.UCGameSDK;

import com.lantenor.passport.LoginSdk;
import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.net.WiFiBGService;
import mmo3.android.screen.ScreenMetrics;

import java.util.Iterator;
import java.util.List;

// single activity that hosts the game view and manages orientation and lifecycle
public class MainActivity extends Activity {
	/**
	 * Set only by the first onCreate. Other classes reach the activity through it, so they depend
	 * on onCreate having run; a later activity object finds it non-null and skips all the setup
	 * inside the guard.
	 */
	public static MainActivity instance = null;
	protected static RelativeLayout layout = null;

	public String subscriberId;
	public String deviceId;
	public String simSerialNumber;
	public String line1Number;

	/**
	 * True only when the active network was Wi-Fi during the first onCreate; onDestroy undoes the
	 * Wi-Fi changes only in that case.
	 */
	public static boolean wifiConnected = false;
	public static boolean paused = false;
	public static boolean floatButtonShown = false;

	/**
	 * Calls the SDK only when the requested visibility differs from the last one shown. While
	 * MainActivity.paused is true the call is skipped and floatButtonShown keeps its old value, so
	 * a later call with the same value tries again.
	 */
	public static void setFloatButtonVisible(final boolean visible) {
		if (floatButtonShown != visible) {
			if (!paused) {
				UCGameSDK.defaultSDK().showFloatButton(MainActivity.instance, 0.0, 50.0, visible);
				floatButtonShown = visible;
			}
		}
	}

	public ConnectivityManager connectivityManager;
	public float normalBrightness;
	public float dimBrightness;
	public boolean brightnessDimmed;
	private SensorManager sensorManager;
	private final SensorEventListener sensorListener;

	/**
	 * Posts the change with runOnUiThread, so callers on other threads can use it.
	 */
	public final void setBrightness(final float brightness) {
		runOnUiThread(new BrightnessRunnable(this, brightness));
	}

	/**
	 * Chooses dimBrightness or normalBrightness from the flag, queues that level, then calls
	 * GameState.saveMissionConfig.
	 */
	public final void setBrightnessDimmed(final boolean dimmed) {
		brightnessDimmed = dimmed;
		if (brightnessDimmed)
			setBrightness(dimBrightness);
		else
			setBrightness(normalBrightness);
		GameState.saveMissionConfig();
	}

	public MainActivity() {
		// Holds 1f until onCreate replaces it with the window's own value.
		normalBrightness = 1f;
		// Created here because the field is final; onCreate and onResume register it and onPause
		// unregisters it.
		sensorListener = new OrientationListener(this);
		defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		inForeground = false;
	}

	protected void initHook() {}
	protected void onResumeHook() {}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The flag starts as dimmed, but no brightness is applied here.
		brightnessDimmed = true;
		// This is the window's current value, which by default is BRIGHTNESS_OVERRIDE_NONE (-1),
		// meaning the system setting applies.
		normalBrightness = lp.screenBrightness;
		dimBrightness = 0.75f;

		if (instance == null) {
			instance = this;
			ScreenMetrics.init(this);
			// requestWindowFeature must come before setContentView, which is called at the end of
			// this block.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			// Only on Wi-Fi does it set wifiConnected, mark the background service as running, set
			// the Wi-Fi sleep policy to never and start the service.
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiConnected = true;
				WiFiBGService.running = true;
				Settings.System.putInt(getContentResolver(), 
				Settings.System.WIFI_SLEEP_POLICY, 
				Settings.System.WIFI_SLEEP_POLICY_NEVER);
				WiFiBGService.startBackground(this);
			}

			// Registers the accelerometer at SENSOR_DELAY_NORMAL only on SDK 9 or later; on older
			// versions sensorManager stays null, and onPause and onResume skip it.
			if (Build.VERSION.SDK_INT >= 9) {
				if (sensorManager == null) {
					sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
					sensorManager.registerListener(
					sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
				}
			}

			setVolumeControlStream(AudioManager.STREAM_MUSIC);


			LoginSdk.initOpen(getString(R.string.version), null, null, this);

			final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				subscriberId = tm.getSubscriberId();
				deviceId = tm.getDeviceId();
				simSerialNumber = tm.getSimSerialNumber();
				line1Number = tm.getLine1Number();
			}
			// The four identifiers are never null after this block: each missing value becomes an
			// empty string, and a missing, blank or "0" device id becomes a fixed fifteen-digit
			// value.
			if (subscriberId == null) {
				subscriberId = "";
			}
			if (deviceId == null || "".equals(deviceId.trim()) || "0".equals(deviceId.trim())) {
				deviceId = "000000000000000";
			}
			if (simSerialNumber == null) {
				simSerialNumber = "";
			}
			if (line1Number == null) {
				line1Number = "";
			}
			// Runs after the identifiers are filled in and before the view exists, so a subclass
			// can read or change them.
			initHook();

			layout = new RelativeLayout(this);
			final GameView gameView = new GameView(this);
			final RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
			 RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// setMargins takes left, top, right and bottom in that order. ScreenMetrics.init,
			// called earlier in this block, must already have filled insets.
			vlp.setMargins(
			 ScreenMetrics.insets[0], ScreenMetrics.insets[1],
			 ScreenMetrics.insets[2], ScreenMetrics.insets[3]);
			layout.addView(gameView, vlp);

			setContentView(layout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reverses the Wi-Fi setup from onCreate by restoring the default sleep policy, stopping
		// the service and releasing its locks.
		if (wifiConnected) {
			Settings.System.putInt(getContentResolver(), 
			Settings.System.WIFI_SLEEP_POLICY,
			Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			stopService(new Intent(this, WiFiBGService.class));
			WiFiBGService.releaseLocks();
		}
		// Sound resources are released on every destroy, whatever the network.
		SoundManager.release();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// GameView gets the first chance at the back key. The back key is always reported as
			// consumed, so the activity is never finished by default; other keys return false.
			if (!GameView.instance.onKeyDown(keyCode, event)) {
				final AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
				alertbBuilder.setMessage(instance.getString(R.string.tip_confirm_exit));
				// One listener serves both buttons and tells them apart by the button index passed
				// to onClick.
				final ExitDialogListener adl = new ExitDialogListener(this);
				alertbBuilder.setPositiveButton(instance.getString(R.string.sure), adl);
				// In the game (a player is loaded) the negative button reads refresh, and ExitDialogListener then
				// resends a request instead of changing screen.
				if (GameState.instance != null && GameState.instance.player != null)
					alertbBuilder.setNegativeButton(instance.getString(R.string.refresh), adl);
				else
					alertbBuilder.setNegativeButton(instance.getString(R.string.cancel), adl);
				alertbBuilder.show();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPause() {
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		// Makes the game loop idle in 300 ms sleeps until a later onStart, onRestart or onResume
		// clears the flag.
		GameView.paused = true;
		SoundManager.pauseMusic();

		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		GameView.paused = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!inForeground)
			inForeground = true;
		// Registers the accelerometer again because onPause unregistered it.
		if (sensorManager != null)
			sensorManager.registerListener(
			sensorListener,
			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
		GameView.paused = false;
		SoundManager.loopMusic();

		onResumeHook();
	}

	@Override
	public void onStart() {
		super.onStart();
		GameView.paused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// inForeground is cleared only when no running process with this package name reports
		// IMPORTANCE_FOREGROUND. A null process list also leaves onTop false and clears it.
		final ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final String pkgName = getApplicationContext().getPackageName();
		final List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		boolean onTop = false;
		if (tasks != null) {
			for (final ActivityManager.RunningAppProcessInfo task : tasks)
				if (task.processName.equals(pkgName) && task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					onTop = true;
					break;
				}
		}
		if (!onTop)
			inForeground = false;
	}

	private final int defaultOrientation;
	public boolean inForeground;
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (GameView.instance != null)
			GameView.instance.onTouchEvent(event);
		return true;
	}
}
