/*
 * Holds 360 login and payment settings in static fields and drives the QiHooPay SDK with them.
 * init360 must run first, because login360 and pay360 read gameActivity, app_key, responseType and
 * the other fields it sets. The login result JSON is handed to notifyOnLogin, which stores one of
 * three things: a guest id, an authorization code, or a token plus the user id fetched over HTTP
 * from the user/me endpoint. pay360 then sends the stored userId and signs the order with an MD5
 * of private_key and app_key.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.text.TextUtils;

import com.lantenor.tool.LKUtils;
import com.qihoopay.android.alipay.QiHooPayMobileSecurePayHelper;
import com.qihoopay.android.info.QiHooLoginInfo;
import com.qihoopay.android.info.QiHooPayInfo;
import com.qihoopay.android.pay.QiHooPay;
import com.qihoopay.android.util.QiHooPayMd5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSdk360 {
	public static Activity gameActivity;
	/**
	 * notifyOnLogin reads this to choose its branch: "code" keeps the result as an authorization
	 * code, while anything else treats it as a token and looks up the user id.
	 */
	public static String responseType = "code"; //"code" or "token"
	public static String appName = "";
	public static String appId = "0";
	public static String userId = "";
	public static String accessCode = "";
	public static String token = "";
	public static boolean isGuestMode = false;	//是否游客模式
	public static String app_key = "YOUR_360_APP_KEY";
	public static String private_key = "YOUR_360_PRIVATE_KEY";

	public final static void init360(Activity activity, String client_id, String response_type, String app_name,
			String app_k, String private_k) {
		gameActivity = activity;
		responseType = response_type;
		appId = client_id;
		appName = app_name;
		app_key = app_k;
		private_key = private_k;
	}

	public final static void login360() {
		QiHooLoginInfo login_info = new QiHooLoginInfo();
		login_info.setClient_id(app_key);        //当前游戏的分配的client_id;
		login_info.setResponse_type(responseType); //返回类型参数，可选值是"code"或"token"
		login_info.setDisplay("mobile.pay_v2");
		login_info.setRedirect_uri("oob");    	//当前游戏所使用的跳转uri 主要用于结果页面的拦截;
		login_info.setScope("basic");        //默认填写basic;
		QiHooPay.login(gameActivity, login_info);
	}

	/**
	 * 处理360登录返回的JSON结果
	 * @param respond 登录返回的JSON字符串
	 * @return 解析成功返回true
	 */
	public final static boolean notifyOnLogin(String respond) {
		try {
			JSONObject respJson = new JSONObject(respond);
			// A guest login takes its id straight from the response. Any other login goes through
			// the code or token branch and clears the guest flag.
			if((Boolean) respJson.get("trials_mode")) { //游客模式
				getTrialsInfo(respJson);
				isGuestMode = true;
			} else {
				if ("code".equals(responseType)) {
					// In code mode the JSON key equals responseType, so this reads the "code"
					// field.
					accessCode = respJson.getString(responseType);//code值
					LKUtils.out("state=" + respJson.getString("state"));
				} else {
					getLoginInfoByToken(respJson);
				}
				isGuestMode = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 用token向360查询用户id
	 * @param respJson
	 * @throws org.json.JSONException
	 */
	private static void getLoginInfoByToken(JSONObject respJson)
			throws JSONException {
		// The token also arrives under the "code" key, not under "token".
		token = respJson.getString("code");
		// An empty token skips the lookup, so userId keeps whatever value it held before.
		if (!TextUtils.isEmpty(token)) {
			QiHooPayMobileSecurePayHelper qiHooPayMobileSecurePayHelper = new QiHooPayMobileSecurePayHelper(
					gameActivity);
			String url = "https://openapi.360.cn/user/me.json?access_token="
					+ token;
			// The HTTP request completes before this method returns. A null reply returns early
			// and also skips the state log below.
			JSONObject json = qiHooPayMobileSecurePayHelper
					.sendHttpRequest(url);
			if (null == json)
				return;
			try {
				userId = json.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
				// Rethrown so that notifyOnLogin reports false when the reply has no id.
				throw e;
			}
		}
		LKUtils.out("state=" + respJson.getString("state"));
	}

	/**
	 * 读取游客模式的用户信息
	 * @param respJson
	 * @throws org.json.JSONException
	 */
	private static void getTrialsInfo(JSONObject respJson)
			throws JSONException {
		String name = respJson.getString("name");
		userId = respJson.getString("id");
		String avatar = respJson.getString("avatar");
		LKUtils.out("name=" + name + ";id=" + userId + ";avatar=" + avatar);
	}



	public final static void pay360(String productName, String price,
			String productId, String appUserName, String appUserId) {

		QiHooPayInfo pay_info = new QiHooPayInfo(productName, price);
		pay_info.setAppName(appName);    //游戏在360开放联盟申请的游戏名称;
		pay_info.setProductId(productId);       //商品id;
		pay_info.setAppUserName(appUserName);       //购买者名字;
		pay_info.setAppUserId(appUserId);        //购买者在游戏系统中的id;
		String notifyURL="";
		pay_info.setNotifyUri(notifyURL);
		// Set only by a guest or token login in notifyOnLogin; code mode leaves it at its previous
		// value, initially empty.
		pay_info.setQiHooUserId(userId);//用户登录成功后返回的userId
		pay_info.setAppKey(app_key);    //访问服务器key;
		pay_info.setSign_attr("1");
		// The signing key is the lowercase MD5 hex of private_key, "#", and app_key; for example,
		// private key K and app key A hash the string "K#A".
		final String app_secret = QiHooPayMd5Util.md5LowerCase(private_key
				+"#"+app_key);
		pay_info.setPrivate_key(app_secret);
		QiHooPay.pay(gameActivity, pay_info);
	}
	
}
