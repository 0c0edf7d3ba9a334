package com.qihoopay.android.alipay;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Stand-in for com.qihoopay.android.alipay.QiHooPayMobileSecurePayHelper of the 360 (Qihoo) pay
 * SDK. sendHttpRequest would ask 360's open API; the stand-in asks nothing and has no answer.
 */
public class QiHooPayMobileSecurePayHelper {

	public QiHooPayMobileSecurePayHelper(Activity activity) {
	}

	/** @return null: no answer */
	public JSONObject sendHttpRequest(String url) {
		return null;
	}
}
