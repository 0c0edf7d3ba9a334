package mmo3.android.net;

import android.os.SystemClock;

/**
 * Pings the current gateway periodically; when it stops answering, asks Wi-Fi
 * to reconnect a few times before giving up.
 */
final class GatewayWatcher implements Runnable {

	/**
	 * Each pass sleeps first, then pings the current gateway. While the gateway answers it is
	 * checked every 10 s.
	 */
	@Override
	public void run() {
		long sleepTime = 0;
		while (WiFiBGService.active) {

			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					sleepTime = 0;
				}
			}

			if (WiFiBGService.wifiManager == null) {
				continue;
			}

			// The gateway int holds the lowest octet in its low byte, so the bytes are read lowest
			// first and joined by WiFiBGService.separator.
			int newGw = WiFiBGService.wifiManager.getDhcpInfo().gateway;
			String ip = String.valueOf(newGw & 0xFF) + WiFiBGService.separator + (newGw >> 8 & 0xFF) + WiFiBGService.separator
					+ (newGw >> 16 & 0xFF) + WiFiBGService.separator + (newGw >> 24 & 0xFF);

			Runtime runtime = Runtime.getRuntime();
			Process ping = null;
			try {
				ping = runtime.exec(new StringBuilder(WiFiBGService.pingCommand).append(ip).toString());
				ping.waitFor();
				if (ping.exitValue() == 0) {
					WiFiBGService.counter = 0;
					sleepTime = 10000;
					continue;
				}
				// Failure count: the first two misses only wait 5 s. The next four each ask
				// Wi-Fi to reconnect. At six, running is cleared.
				if (WiFiBGService.counter < 2) {
					WiFiBGService.counter++;
					sleepTime = 5000;
					continue;
				} else if (WiFiBGService.counter < 6) {
					WiFiBGService.counter++;
					WiFiBGService.wifiManager.reconnect();
					SystemClock.sleep(2000);
					sleepTime = 6000;
					continue;
				} else {
					WiFiBGService.running = false;
				}
			} catch (Exception e) {
				// A ping that cannot run tells nothing: the next try waits as after an answer.
				sleepTime = 10000;
				continue;
			} finally {
				// destroy also closes the process's three streams.
				if (ping != null) {
					ping.destroy();
				}
			}
		}
	}
}
