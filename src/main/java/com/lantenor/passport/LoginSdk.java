package com.lantenor.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lantenor.tool.LKBase64;
import com.lantenor.tool.LKConstant;
import com.lantenor.tool.LKUtils;
import com.lantenor.tool.LantenorConnectManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared part of the sign-in: the channel id (cpid), the start of the open platform, and the login
 * data that a channel login (UC, 91, Downjoy ...) hands to the game server.
 *
 * The login data is the channel's answer in one token: Base64 of the UTF-8 text
 * "mid=&lt;market id&gt;&amp;user=&lt;user&gt;&amp;lang=&lt;language&gt;&amp;key=&lt;key&gt;&amp;cpid=&lt;cpid&gt;",
 * each value URL-encoded. The game server takes it as the token of the login request.
 */
public class LoginSdk {
	/** Channel id; the launcher sets it, PayForm falls back to it when the APK names none. */
	public static String cpid = null;

	/** getCode() when there is no channel login to hand on. */
	public static final int CODE_NO_LOGIN = -1;
	/** getCode() of a login data that was made. */
	public static final int CODE_OK = 0;
	/** getCode() when the device has no network to hand the login on (GameView.fetchLoginToken). */
	public static final int CODE_NET_ERROR = -801;

	/** Preferences the client keeps its version in (LantenorConnectManager reads "appver"). */
	private static final String PREFS_REMIND = "remind";
	/** Preferences that say whether the package data is still to be sent. */
	private static final String PREFS_FIRSTLOAD = "firstload";

	/**
	 * Starts the open platform: keeps the context for LKUtils, takes the cpid from the APK when the
	 * launcher set none, and remembers the client version and the device's MAC address, which the
	 * CD-key request sends.
	 *
	 * @param appver the client version
	 * @param appId open platform id, null where the client has none
	 * @param appKey open platform key, null where the client has none
	 */
	public static void initOpen(String appver, String appId, String appKey, Context context) {
		LKUtils.initTools(context);
		if (cpid == null || cpid.length() == 0) {
			cpid = LantenorConnectManager.getProperty(context.getApplicationInfo());
		}
		context.getSharedPreferences(PREFS_REMIND, Context.MODE_PRIVATE).edit()
				.putString("appver", appver == null ? "" : appver).commit();
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress();
			}
		} catch (Exception e) {
			LKUtils.out(e);
		}
		context.getSharedPreferences(LKConstant.lantenor_login_data, Context.MODE_PRIVATE).edit()
				.putString("mac", mac).commit();
	}

	/**
	 * Makes the login data of a channel login.
	 *
	 * @param marketId the account the channel answered (e.g. UC's "sid_cp_game_channel_server"),
	 *            null or empty when there was no channel login
	 * @return code CODE_OK with the token, CODE_NO_LOGIN with none, or CODE_NET_ERROR without a
	 *         connected network
	 */
	public static LoginData loadMarketLoginData(String marketId, String user, String lang,
			String key, Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return new LoginData(CODE_NET_ERROR, null);
		}
		if (marketId == null || marketId.length() == 0) {
			return new LoginData(CODE_NO_LOGIN, null);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("mid=").append(encode(marketId));
		sb.append("&user=").append(encode(user));
		sb.append("&lang=").append(encode(lang));
		sb.append("&key=").append(encode(key));
		sb.append("&cpid=").append(encode(cpid));
		try {
			return new LoginData(CODE_OK, LKBase64.encode(sb.toString().getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			return new LoginData(CODE_NO_LOGIN, null);
		}
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * @return the id of the resource of this name and type in the application's package, 0 if none
	 */
	public static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Sends the installed-package list with the client version to the log server, once: after an
	 * answer the "firstGetPack" flag is cleared. The system property lantenor.log.url names the
	 * log server (a stand-in on this machine in runs and tests).
	 */
	public static void upLoadPackageData(String appver, Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("appver=").append(encode(appver));
		sb.append("&cp=").append(encode(cpid));
		sb.append("&imei=").append(encode(LKBase64.encode(LKUtils.getIMEI(context).getBytes())));
		sb.append("&install=").append(encode(LKBase64.encode(LKUtils.getApplist(context).getBytes())));
		String reply = LKUtils.net_senddata(System.getProperty("lantenor.log.url", LKConstant.logUrl),
				sb.toString().getBytes());
		if (reply != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FIRSTLOAD, Context.MODE_PRIVATE);
			prefs.edit().putBoolean("firstGetPack", false).commit();
		}
	}

	/** The answer of loadMarketLoginData. */
	public static class LoginData {
		private final int code;
		private final String loginData;

		public LoginData(int code, String loginData) {
			this.code = code;
			this.loginData = loginData;
		}

		public int getCode() {
			return code;
		}

		/** @return the token for the game server, null when there is none */
		public String getLoginData() {
			return loginData;
		}
	}
}
