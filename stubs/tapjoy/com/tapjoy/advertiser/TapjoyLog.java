package com.tapjoy.advertiser;

/**
 * Stand-in for com.tapjoy.advertiser.TapjoyLog of the Tapjoy advertiser SDK.
 */
public class TapjoyLog {

	public static void enableLogging(boolean enable) {
	}
}
