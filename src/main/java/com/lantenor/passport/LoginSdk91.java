/*
 * Wraps the NdCommplatform singleton for login, guest login, logout, the platform screen and
 * version checks, and also reads market branding from resources. init91 stores the platform and
 * the init listener in static fields. enter91, the logins and the update checks call init91 first
 * when no platform is stored, passing the listener from an earlier call, which may be null. Login
 * callbacks run on the UI thread. On success they build a session string from the login uin,
 * session id and app id, and pass it with the uin to MarketLogin.sendToServer.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.lantenor.tool.LKUtils;
import com.lantenor.tool.LantenorConnectManager;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;

public class LoginSdk91 {
	/**
	 * Filled by isMarketShow from entries prefixed "logo." and "community.". Stays null when no
	 * such entry exists.
	 */
	public static String market_logo = null;
	public static String market_icon=null;
	private static NdCommplatform platform = null;
	private static OnInitCompleteListener mOnInitCompleteListener = null;

	/**
	 * 读取cpid对应的资源数组，设置市场logo和社区图标
	 * @param activity
	 * @return 数组存在且至少有5项时返回true
	 */
	public static boolean isMarketShow(Activity activity) {
		boolean ret = false;
		ApplicationInfo ai = activity.getApplicationInfo();
		// The cpid taken from the application info selects the string array named cpid_ plus that
		// value; for example, cpid 12 looks up array cpid_12.
		String cpid = LantenorConnectManager.getProperty(ai);

		String cpid_res = "cpid_" + cpid;
		String[] cpid_array = null;
		try {
			cpid_array = activity.getResources().getStringArray(
					LoginSdk.getResId(activity, cpid_res, "array"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Fewer than five entries counts as no market, and the logo fields are left untouched.
		if (cpid_array == null || cpid_array.length < 5) {
			return ret;
		}
		ret = true;

		for (String str : cpid_array) {
			if (str.startsWith("logo.")) {
				// replace removes every occurrence of the prefix, not only the leading one, so
				// "logo.a.logo.png" becomes "a.png".
				market_logo = str.replace("logo.", "");

			} else if (str.startsWith("community.")) {
				market_icon = str.replace("community.", "");

			}
		}

		return ret;
	}

	/**
	 * 初始化91平台
	 **/
	public static void init91(final Context mcontext, final int mAppId,
			final String mAppKey,
			OnInitCompleteListener onInitCompleteListener) {
		mOnInitCompleteListener = onInitCompleteListener;

		NdAppInfo mAppInfo = new NdAppInfo();
		mAppInfo.setAppId(mAppId);
		mAppInfo.setAppKey(mAppKey);
		mAppInfo.setCtx(mcontext);
		NdCommplatform tmpform = NdCommplatform.getInstance();
		// The cast requires the Context to be an Activity; any other Context throws
		// ClassCastException.
		tmpform.ndInit((Activity) mcontext, mAppInfo, onInitCompleteListener);

		// Stored only after ndInit returns, and this is the value the null checks in the other
		// methods test.
		platform = tmpform;

		LKUtils.out("91 init ready!====>");
	}

	public static void enter91(final Activity activity, final int mAppId,
			final String mAppKey) {
		if (platform == null) {
			init91(activity, mAppId, mAppKey, mOnInitCompleteListener);
		}
		NdCommplatform nd_platform = platform;
		nd_platform.ndEnterPlatform(0, activity);
	}

	public static void login91(final Activity activity, final int mAppId,
			final String mAppKey, final MarketLogin markeyLogin) {
		if (platform == null) {
			init91(activity, mAppId, mAppKey, mOnInitCompleteListener);
		}
		final NdCommplatform instance91 = NdCommplatform.getInstance();
		// The login is posted to the UI thread, so this method returns before the login begins.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				instance91.ndLogin(activity,
						new NdMiscCallbackListener.OnLoginProcessListener() {
							@Override
							public void finishLoginProcess(int code) {
								String text;
								// Code 0 is success. Codes -12 and -31 are ignored silently, and
								// any other code shows a toast containing the code.
								switch (code) {
								case 0:
									if (LKUtils.ifdebug) {
										Log.v("appid", instance91.getAppId()
												+ " appname: "
												+ instance91.getAppName());
										Log.v("91.ndLogin",
												"login success "
														+ instance91
																.getSessionId()
														+ " uid= "
														+ instance91
																.getLoginUin());
									}
									// Without both a uin and a session id nothing is sent, not
									// even a failure notice.
									if (instance91.getLoginUin() == null
											|| instance91.getSessionId() == null)
										return;
									// The session format is uin_session_appid; for example, uin
									// 100, session S and app id 7 give "100_S_7".
									String sessionID = instance91.getLoginUin()
											+ "_" + instance91.getSessionId()
											+ "_" + instance91.getAppId();
									String userID = instance91.getLoginUin();
									markeyLogin.sendToServer(activity, "91pay",
											sessionID, code, userID);

									break;

								case -12:
									break;

								case -31:
									break;

								default:
									text = "转正或者登录失败，错误代码：" + code;
									Toast.makeText(activity, text,
											Toast.LENGTH_LONG).show();
									break;
								}
							}
						});

			}
		});

	}

	public static void login91Guest(final Activity activity, final int mAppId,
			final String mAppKey, final MarketLogin markeyLogin) {
		if (platform == null) {
			init91(activity, mAppId, mAppKey, mOnInitCompleteListener);
		}
		final NdCommplatform instance91 = NdCommplatform.getInstance();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// ndLoginEx is the guest variant. Only code 0 is handled, and every other result
				// is dropped without feedback.
				instance91.ndLoginEx(activity,
						new NdMiscCallbackListener.OnLoginProcessListener() {
							@Override
							public void finishLoginProcess(int code) {
								if (code == 0) { // 登录成功
									if (LKUtils.ifdebug) {
										Log.v("appid", instance91.getAppId()
												+ " appname: "
												+ instance91.getAppName());
										Log.v("91.ndLoginEx",
												"login success "
														+ instance91
																.getSessionId()
														+ " uid= "
														+ instance91
																.getLoginUin());
									}
									if (instance91.getLoginUin() == null
											|| instance91.getSessionId() == null)
										return;
									String sessionID = instance91.getLoginUin()
											+ "_" + instance91.getSessionId()
											+ "_" + instance91.getAppId();
									String userID = instance91.getLoginUin();
									markeyLogin.sendToServer(activity, "91pay",
											sessionID, 0, userID);
								}
							}
						});

			}
		});

	}

	public static void logout91(Activity activity) {
		NdCommplatform instance91 = NdCommplatform.getInstance();
		// Logout goes straight to the singleton, without the init check that the other entry
		// points use.
		instance91.ndLogout(1, activity);

	}

	public static void check91Update(final Activity activity, final int mAppId,
			final String mAppKey) {

		if (platform == null) {
			init91(activity, mAppId, mAppKey, mOnInitCompleteListener);
		}
		if (LKUtils.ifdebug)
			Log.v("check91Update", "check91Update start==>");
		NdCallbackListener<Integer> cback = new NdCallbackListener<Integer>() {

			@Override
			public void callback(int responseCode, Integer status) {
				// Status 2 ends the process through System.exit(0) and other statuses continue. A
				// nonzero responseCode only shows a toast.
				if (responseCode == 0) {
					Log.v("check91Update", "check91Update status==>" + status);
					switch (status) {
					case 2:
						System.exit(0);
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(activity, " 网络异常或者服务端出错",
							Toast.LENGTH_LONG).show();
				}
			}

		};

		NdCommplatform.getInstance().ndAppVersionUpdate(activity, cback);

	}

	/**
	 * Does the same init and debug log as the other overload, but the caller's callback receives
	 * the result, so no exit or toast happens here.
	 */
	public static void check91Update(final Activity activity, final int mAppId,
			final String mAppKey, NdCallbackListener<Integer> cback) {

		if (platform == null) {
			init91(activity, mAppId, mAppKey, mOnInitCompleteListener);
		}
		if (LKUtils.ifdebug)
			Log.v("check91Update", "check91Update start==>");

		NdCommplatform.getInstance().ndAppVersionUpdate(activity, cback);

	}

}
