package com.tapjoy.advertiser;

import android.os.Build;

/**
 * Utility class used to collect hardware details about the device.
 */

public class TapjoyHardwareUtil {
	/**
	 * Returns the hardware serial number of this device.
	 * 
	 * @return The hardware serial number of this device.
	 */
	public String getSerial() {
		return Build.SERIAL;
	}
}
