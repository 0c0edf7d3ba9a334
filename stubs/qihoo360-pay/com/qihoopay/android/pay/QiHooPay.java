package com.qihoopay.android.pay;

import android.app.Activity;

import com.qihoopay.android.info.QiHooLoginInfo;
import com.qihoopay.android.info.QiHooPayInfo;

/**
 * Stand-in for com.qihoopay.android.pay.QiHooPay of the 360 (Qihoo) pay SDK. The SDK's login and
 * pay pages answer through the game activity's result, which this project does not read; the
 * stand-in opens no page:
 * - login signs in the account the player gave (the static field account) and keeps the answer
 *   the login page gives (the JSON that LoginSdk360.notifyOnLogin reads: trials_mode false, code
 *   a token made from the account, state) for the one who reads the result: response();
 * - pay answers nothing: nothing is paid.
 */
public class QiHooPay {
	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static String response;

	public static void login(Activity activity, QiHooLoginInfo loginInfo) {
		response = "{\"trials_mode\":false,\"code\":\"qh-" + account + "\",\"state\":\"ok\"}";
	}

	/** The answer of the last login page, null before one. */
	public static String response() {
		return response;
	}

	public static void pay(Activity activity, QiHooPayInfo payInfo) {
	}
}
