/*
 * Returns the Wi-Fi MAC address that WifiManager reports for the given context, or null when the
 * service, the connection info or the address is unavailable.
 */
package mmo3.android.archive;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiMacReader {
    public static String getMacAddress(Context app) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		String mac = null;
		if (wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
				// 如果为空，尝试打开wifi
				if (mac == null && !wm.isWifiEnabled()) {
					wm.setWifiEnabled(true);
					// When Wi-Fi is off, it is switched on, polled once a second for up to 15
					// tries, then switched off again.
					for (int i=0; i<15; i++) {
					try {
					Thread.sleep(1000);
					info = wm.getConnectionInfo();
					mac = info.getMacAddress();
					if (mac != null)
						break;

					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
					}
					wm.setWifiEnabled(false);
				}
			}
		}
		return mac;
	}
}
