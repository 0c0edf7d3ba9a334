package com.tapjoy.advertiser;

import android.content.Context;

/**
 * Stand-in for com.tapjoy.advertiser.TapjoyConnect of the Tapjoy advertiser SDK (the rest of
 * that package is in src/main/java). It reports nothing to anyone.
 */
public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
