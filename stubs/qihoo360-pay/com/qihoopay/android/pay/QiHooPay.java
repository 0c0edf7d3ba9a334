package com.qihoopay.android.pay;

import android.app.Activity;

import com.qihoopay.android.info.QiHooLoginInfo;
import com.qihoopay.android.info.QiHooPayInfo;

/**
 * Stand-in for com.qihoopay.android.pay.QiHooPay of the 360 (Qihoo) pay SDK. The SDK's login and
 * pay pages answer through the game activity's result, which this project does not read; the
 * stand-in opens no page: no login is answered and nothing is paid.
 */
public class QiHooPay {

	public static void login(Activity activity, QiHooLoginInfo loginInfo) {
	}

	public static void pay(Activity activity, QiHooPayInfo payInfo) {
	}
}
