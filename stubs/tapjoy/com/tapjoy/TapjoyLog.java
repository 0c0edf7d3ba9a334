package com.tapjoy;

/**
 * Stand-in for com.tapjoy.TapjoyLog of the Tapjoy publisher SDK.
 */
public class TapjoyLog {

	public static void enableLogging(boolean enable) {
	}
}
