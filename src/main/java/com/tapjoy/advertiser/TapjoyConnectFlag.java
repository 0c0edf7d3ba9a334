package com.tapjoy.advertiser;

public class TapjoyConnectFlag {

	/**
	 * Default for Tapjoy connect call.
	 */
	public final static int NONE = 0;
	
	/**
	 * If TAPJOY_FLAG_SHA2_UDID flag enabled, Tapjoy will not receive ACTUAL ANDROID_ID from your client.  Instead Tapjoy will receive SHA-2(ANDROID_ID + APP_PACKAGE)
	 */
	public final static int SHA2_UDID = 1;
	
}
