package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for com.tapjoy.TapjoyConnect of the Tapjoy publisher SDK: the offer wall. It connects
 * to nothing and shows nothing.
 */
public class TapjoyConnect {
	private static TapjoyConnect instance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	/** @return the connection made by requestTapjoyConnect (one is made if none was) */
	public static TapjoyConnect getTapjoyConnectInstance() {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	public void setUserID(String userId) {
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
	}
}
