package com.downjoy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for com.downjoy.Downjoy of the Downjoy SDK, with the calls this project makes. The
 * dialogs show nothing and answer at once:
 * - openLoginDialog signs in the account the player gave (the static field account): member id
 *   dj_mid made from it, dj_username and dj_nickname the account, dj_token a token made from it;
 * - openPaymentDialog answers onPaymentError: nothing is ever paid.
 */
public class Downjoy {
	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static Downjoy instance;

	public static Downjoy getInstance(Activity activity, String merchantId, String appId,
			String serverSeqNum, String appKey) {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	public void openLoginDialog(Activity activity, CallbackListener listener) {
		Bundle values = new Bundle();
		values.putString("dj_mid", String.valueOf(account.hashCode() & 0x7fffffff));
		values.putString("dj_username", account);
		values.putString("dj_nickname", account);
		values.putString("dj_token", "dj-" + account);
		listener.onLoginSuccess(values);
	}

	public void openPaymentDialog(Activity activity, float money, String productName, String extInfo,
			CallbackListener listener) {
		listener.onPaymentError(new DownjoyError(-1, "not paid"), null);
	}
}
