package com.tencent.android.sdk;

import android.app.Activity;

/**
 * Stand-in for com.tencent.android.sdk.OpenApiSdk of the Tencent open SDK, with the calls this
 * project makes. They show nothing and answer at once:
 * - doRequestLogin answers onSuccess and signs in the account the player gave (the static field
 *   account): getUserId an id made from it, the token, secret and open key made from it;
 * - doPayProxy answers onFailure: nothing is ever paid.
 */
public class OpenApiSdk {
	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static final OpenApiSdk INSTANCE = new OpenApiSdk();
	private static Activity mContext;

	private boolean loggedIn;

	public static void setmContext(Activity context) {
		mContext = context;
	}

	public static OpenApiSdk getInstance() {
		return INSTANCE;
	}

	public String getAppid() {
		return "";
	}

	public void setTestEnviroment(boolean test) {
	}

	public void doRequestLogin(SdkHandler handler, int type) {
		loggedIn = true;
		handler.onSuccess("", 200);
	}

	public void doRequestLogout() {
		loggedIn = false;
	}

	public void unregisterResultReceiver() {
	}

	public void doPayProxy(SdkHandler handler, String url, String linkId) {
		handler.onFailure(new SdkCallException("not paid", -1));
	}

	public String getTokenFromShare() {
		return loggedIn ? "qq-token-" + account : null;
	}

	public String getSecretFromShare() {
		return loggedIn ? "qq-secret-" + account : null;
	}

	public String getUserId() {
		return loggedIn ? String.valueOf(account.hashCode() & 0x7fffffff) : null;
	}

	public String getOpenKey() {
		return loggedIn ? "qq-key-" + account : null;
	}
}
