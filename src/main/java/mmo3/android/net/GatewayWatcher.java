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
		while (WiFiBGService.f) {

			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					sleepTime = 0;
				}
			}

			if (WiFiBGService.k == null) {
				continue;
			}

			// The gateway int holds the lowest octet in its low byte, so the bytes are read lowest
			// first and joined by WiFiBGService.e.
			int newGw = WiFiBGService.k.getDhcpInfo().gateway;
			String ip = String.valueOf(newGw & 0xFF) + WiFiBGService.e + (newGw >> 8 & 0xFF) + WiFiBGService.e
					+ (newGw >> 16 & 0xFF) + WiFiBGService.e + (newGw >> 24 & 0xFF);

			Runtime runtime = Runtime.getRuntime();
			try {
				Process ping = runtime.exec(new StringBuilder(WiFiBGService.d).append(ip).toString());
				ping.waitFor();
				if (ping.exitValue() == 0) {
					WiFiBGService.access$1100();
					sleepTime = 10000;
					continue;
				}
				// Failure count c: the first two misses only wait 5 s. The next four each ask
				// Wi-Fi to reconnect. At six, a is cleared.
				if (WiFiBGService.c < 2) {
					WiFiBGService.c++;
					sleepTime = 5000;
					continue;
				} else if (WiFiBGService.c < 6) {
					WiFiBGService.c++;
					WiFiBGService.k.reconnect();
					SystemClock.sleep(2000);
					sleepTime = 6000;
					continue;
				} else {
					WiFiBGService.a = false;
				}
			} catch (Exception e) {
				continue;
			}
		}
	}
}
