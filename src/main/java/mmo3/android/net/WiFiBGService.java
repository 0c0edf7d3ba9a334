/*
 * Holds a Wi-Fi lock and a partial wake lock and runs pingTask on a background watcher thread, all
 * through static state shared by callers and the service instance. startBackground creates each
 * lock lazily from a Context, acquires any lock not held, and starts a watcher at most once per
 * start. releaseLocks frees both locks and clears active and threadStarted, so the next
 * startBackground starts a fresh watcher that first waits for the old one to end. onDestroy ends
 * everything through releaseLocks.
 */
package mmo3.android.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class WiFiBGService extends Service {

	private static boolean threadStarted = false;
	private static Thread watcherThread = null;
	static String pingCommand = null;
	static String separator = null;
	static int counter = 0;
	/**
	 * One shared Runnable: every watcher thread runs this same instance.
	 */
	private static Runnable pingTask = new GatewayWatcher();

	public static void releaseLocks() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		// Clearing threadStarted lets the next startBackground start a new watcher; active is
		// cleared with it.
		if (WiFiBGService.threadStarted) {
			WiFiBGService.active = false;
			WiFiBGService.threadStarted = false;
		}

	}

	@Override
	public void onDestroy() {
		WiFiBGService.releaseLocks();
	}

	// Acquires the Wi-Fi and wake locks and starts the watcher thread once
	public static void startBackground(Context context) {

		if (pingCommand == null) {
			pingCommand = "ping -c 1 ";
		}

		if (separator == null) {
			separator = ".";
		}

		if (wifiLock == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			int apiLevel = Build.VERSION.SDK_INT;
			if (apiLevel >= 12) {
				// high-performance lock mode, available from API 12

				wifiLock = wifiManager.createWifiLock(3,
						"WiFiBGServicewifilock");

			} else {

				// Mode 1 is WifiManager.WIFI_MODE_FULL, used below API 12.
				wifiLock = wifiManager.createWifiLock(1,
						"WiFiBGServicewifilock");

			}
		}

		if (wifiLock != null && !wifiLock.isHeld()) {
			// Not reference counted, so the single release in releaseLocks frees the lock however
			// many times it was acquired.
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
		}

		if (wakeLock == null) {
			powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"WiFiBGServicewakelock");
		}

		// The wake lock stays reference counted; the isHeld check keeps it to one acquire per
		// holding.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		if (!threadStarted) {
			if (wifiManager == null) {
				wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
			}
			threadStarted = true;
			WiFiBGService.active = true;
			final Thread previous = watcherThread;
			watcherThread = new Thread(new Runnable() {
				public void run() {
					// Waits for an earlier watcher to end so that only one runs at a time
					if (previous != null) {
						try {
							previous.join();
						} catch (InterruptedException e) {
							// Interrupted while waiting, this watcher ends without running
							// pingTask.
							return;
						}
					}
					pingTask.run();
				}
			});
			watcherThread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed; the locks come
		// only from startBackground, not from this callback.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	/**
	 * Volatile, so a write from one thread is seen at once by the others.
	 */
	static volatile boolean active = false;

	private static PowerManager powerManager = null;
	private static PowerManager.WakeLock wakeLock = null;
	private static WifiManager.WifiLock wifiLock = null;
	static WifiManager wifiManager = null;
	public static boolean running = false;

}
