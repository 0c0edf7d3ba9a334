/*
 * Wraps one static OpenApiSdk instance for login, logout and pay-proxy requests, and caches the
 * login result in static fields. initSdk must run first, because it stores the Activity, the login
 * type and the SDK instance that every other method uses. requestQQLogin either replays the cached
 * credentials when loginStatus is 1 or asks the SDK to log in. LoginSdkHandler then fills the
 * cache and sets loginStatus to 1 on success, while a failure or requestLoginOut resets it to -1.
 * Pay requests go through requestPay, and a non-empty response opens PayProxyActivity with that
 * content.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.content.Intent;

import com.lantenor.pay.PayForm;
import com.lantenor.tool.LKUtils;
import com.tencent.android.sdk.OpenApiSdk;
import com.tencent.android.sdk.SdkCallException;
import com.tencent.android.sdk.SdkHandler;
import com.tencent.android.sdk.common.CommonUtil;
import com.tencent.android.sdk.view.PayProxyActivity;
import com.tencent.sdk.snsjar.Sdk2OpenSns;

import java.util.Hashtable;

public class LoginSdkQQ {
	/**
	 * Set by initSdk and used to post login work to the UI thread, show the toast and start the
	 * pay activity.
	 */
	private static Activity curActivity;
	/**
	 * 1 after a successful login; -1 before login, after a failure or after logout. isQQLogined
	 * treats any positive value as logged in.
	 */
	public static int loginStatus = -1;
	/**
	 * Passed to doRequestLogin, and chooses which receiver notifyActivityDestroy unregisters: 0
	 * for OpenApiSdk, 1 for Sdk2OpenSns, and nothing for other values.
	 */
	private static int loginType = 1;
	private static OpenApiSdk openSdkInstance = null;
	/**
	 * Filled by LoginSdkHandler.onSuccess and handed straight back by requestQQLogin while
	 * loginStatus is 1.
	 */
	private static String loginToken = "";
	private static String loginSecret = "";
	private static String loginUserId = "";
	private static String loginKey = "";
	public static String getAppId() {
		// openSdkInstance starts null, so this throws NullPointerException if initSdk has not run.
		return openSdkInstance.getAppid();
	}
	/*
	 * 初始化插件
	 */
	public static void initSdk(Activity activity) {
		initSdk(activity, 1);
	}
	public static void initSdk(Activity activity, int type) {
		OpenApiSdk.setmContext(activity);
		curActivity = activity;
		loginType = type;

		openSdkInstance = OpenApiSdk.getInstance();
		if (LKUtils.ifdebug) {
			// The test environment is enabled only when LKUtils.ifdebug is set.
			openSdkInstance.setTestEnviroment(true);
		}
	}

	/*
	 * 发起登录请求，在UI线程中执行
	 * 
	 * 已登录时直接回调登录成功
	 */
	public static void requestQQLogin(final LoginSdkHandler loginHandler) {
		// Posting to the UI thread lets callers invoke this from any thread.
		curActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cached branch calls onLoginSuccess directly and skips both the SDK and
				// LoginSdkHandler.onSuccess.
				if (loginStatus == 1)
					loginHandler.onLoginSuccess(loginToken, loginSecret, loginUserId, loginKey);
				else
					openSdkInstance.doRequestLogin(loginHandler, loginType);
				}
			});
	}

	public static boolean isQQLogined() {
		return loginStatus >0;
	}
	/*
	 * 请求注销
	 */
	public static void requestLoginOut() {
		openSdkInstance.doRequestLogout();
		// The status is reset right after the logout call, but the cached token fields keep their
		// values.
		loginStatus = -1;
	}
	/*
	 * Activity销毁时注销结果接收器
	 */
	public static void notifyActivityDestroy() {
		if (loginType == 0) {
			OpenApiSdk.getInstance().unregisterResultReceiver();
		} else if (loginType == 1) {
			Sdk2OpenSns.getInstance().unregisterResultReceiver();
		}
	}

	/**
	 * Returns the value for the key, or "" when the key is absent; the table itself must not be
	 * null.
	 */
	protected static String getPayInfoValue(String key, Hashtable<String, String> table) {
		Object oValue = table.get(key);
		if (oValue == null) {
			oValue = "";
		} else {
			oValue = (String) oValue;
		}
		return (String) oValue;
	}
	// Request to pay an order
	public static void requestPayOrder(final String gameCode, final String funstr, Hashtable<String, String> payInfoTable) {
		// A missing "productid" gives "", so the link id then starts with "_". Example: productid
		// "p1", gameCode "g", funstr "f" gives "p1_g_f".
		String orderId = getPayInfoValue("productid", payInfoTable);
		requestPay(new SdkHandler() {

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				if (rspContent != null && !"".equals(rspContent)) {
					Intent paySesionIntent = new Intent(curActivity, PayProxyActivity.class);
					paySesionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					paySesionIntent.putExtra("htmlcontent", rspContent);
					curActivity.startActivity(paySesionIntent);
				}
				// PayForm gets 2 after every success, even when rspContent is empty or null, and
				// gets 3 with the error message on failure.
				PayForm.finishPay((byte)2, rspContent);
			}

			@Override
			public void onFailure(SdkCallException e) {
				PayForm.finishPay((byte)3, e.getErrorMessage());
			}
		}, orderId + "_" + gameCode + "_" + funstr);
	}
	// Start to pay an order
	public static void requestPay(SdkHandler payHandler, String linkId) {
		String url = "http://android-ret";
		// The SDK reports the result through payHandler.
		openSdkInstance.doPayProxy(payHandler, url, linkId);
	}

	/*
	 * 登录请求回调
	 */
	abstract public static class LoginSdkHandler implements SdkHandler {

		@Override
		public void onSuccess(String rspContent, int statusCode) {
			if (loginType == 0) {
				// The toast is shown only for login type 0.
				CommonUtil.showWaningToast(curActivity, LKUtils.findString("tencent_login_success",curActivity));
			}
			// 登录成功后保存相关登录信息
			loginToken = openSdkInstance.getTokenFromShare();
			loginSecret = openSdkInstance.getSecretFromShare();
			loginUserId = openSdkInstance.getUserId();
			loginKey = openSdkInstance.getOpenKey();
			LKUtils.out("loginUserId:" + loginUserId);
			loginStatus = 1;
			onLoginSuccess(loginToken, loginSecret, loginUserId, loginKey);
		}

		@Override
		public void onFailure(SdkCallException e) {
			loginStatus = -1;
			onLoginFailure(e.getErrorMessage(), e.getInternalErrorCode());
		}
		
		abstract public void onLoginSuccess(String loginToken, String loginSecret, String loginUserId, String loginKey);
		abstract public void onLoginFailure(String errorMessage, int internalErrorCode);
	}

	/*
	 * 支付处理回调，根据自己需求选择使用
	 */
	abstract public static class PaySdkHandler implements SdkHandler {

		@Override
		public void onSuccess(String rspContent, int statusCode) {
			// Same page-opening step as requestPayOrder, but it ends in the subclass hooks instead
			// of PayForm.
			if (rspContent != null && !"".equals(rspContent)) {
				Intent paySesionIntent = new Intent(curActivity, PayProxyActivity.class);
				paySesionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				paySesionIntent.putExtra("htmlcontent", rspContent);
				curActivity.startActivity(paySesionIntent);
			}
			onPaySuccess();
		}

		@Override
		public void onFailure(SdkCallException e) {
			onPayFailure(e.getErrorMessage(), e.getInternalErrorCode());
		}
		
		abstract public void onPaySuccess();
		abstract public void onPayFailure(String errorMessage, int internalErrorCode);
	}
}
