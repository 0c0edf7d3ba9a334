/*
 * Keeps the Downjoy configuration in static fields and offers registration, login and toast
 * helpers around it. initDJ must run first: it sets the fields, marks isDJInit and creates the
 * Downjoy instance that djLogin uses. djRegister refuses to post until isDJInit is true.
 * Registration posts a form to serverURL plus passport/pnreg.do and reads the first
 * comma-separated field of the reply as a result code. Login results from the SDK dialog reach
 * MarketLogin.sendToServer with the partner id, plus an encoded session string on success or null
 * and -1 on failure.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.lantenor.pay.PayForm;
import com.lantenor.tool.LKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginSdkDJ {

	public static String gameID = "";
	public static int DJ_GAME_ID = -1;
	public static int DJ_GAME_PAY_ID = -1;
	public static String partnerID = "";
	public static String serverURL = "";
	/**
	 * Set only by initDJ; djRegister checks it before sending anything.
	 */
	public static boolean isDJInit = false;

	public static Activity parentActivity;

	/**
	 * Null until initDJ runs, so calling djLogin before initDJ throws NullPointerException.
	 */
	public static Downjoy downjoy;// SDK引用   
	public static String merchantId = "";
	public static String appId = "";
	public static String serverSeqNum = "";
	public static String appKey = "";

	/**
	 * 初始化数据
	 * @param activity
	 * @param SERVER_URL
	 * @param gameId
	 * @param partnerId
	 * @param djGameID
	 * @param djGamePayID
	 * @param mMerchantId
	 * @param mAppId
	 * @param mServerSeqNum
	 * @param mAppKey
	 */
	public static void initDJ(Activity activity, String SERVER_URL, String gameId,
			String partnerId, int djGameID, int djGamePayID, String mMerchantId, String mAppId,String mServerSeqNum,String mAppKey) {
		parentActivity = activity;
		gameID = gameId;
		serverURL = SERVER_URL;
		partnerID = partnerId;
		DJ_GAME_ID = djGameID;
		DJ_GAME_PAY_ID = djGamePayID;
		isDJInit = true;
		merchantId = mMerchantId;
		appId = mAppId;
		serverSeqNum = mServerSeqNum;
		appKey = mAppKey;

		//初始化 SDK
		downjoy = Downjoy.getInstance(activity, merchantId, appId,serverSeqNum, appKey);
	}



	/**
	 * 注册接口
	 * @param joyNo
	 * @param password
	 * @return
	 */
	public static boolean djRegister(String joyNo, String password) {

		// serverURL is joined without a separator, so it needs a trailing slash; for example, base
		// X/ gives X/passport/pnreg.do.
		return djRegister(serverURL + "passport/pnreg.do", joyNo, password);
	}

	/**
	 * 转变字符串的编码
	 * @param str
	 * @param newCharset
	 * @return
	 */
	public static String changeCharset(String str, String newCharset)
	{
		if (str != null)
		{
			//用默认字符编码解码字符串。
			try
			{
				// getBytes uses the platform default charset, and the bytes are then read back as
				// newCharset. An unsupported charset name is swallowed and the original string is
				// returned.
				byte[] bs = str.getBytes();
				//用新的字符编码生成字符串
				return new String(bs, newCharset);
			} catch (Exception e)
			{
			}
		} 
		return str;
	} 

	public static boolean djRegister(String postURL, String joyNo, String password) {
		boolean isRet = false;

		if (!isDJInit) {
			// With no activity stored, showToast receives null and shows nothing.
			showToast(parentActivity == null ? null : findString("pay_DJ_DATA_NOT_INIT", parentActivity));
			return isRet;
		}   
		String joyName;
		String joyPwd;
		try
		{
			// If the standard encoder throws, LKUtils.encode is used for both fields instead.
			joyName = java.net.URLEncoder.encode(joyNo,"UTF-8");
			joyPwd = java.net.URLEncoder.encode(password,"UTF-8");
		} catch (Exception e1)
		{
			joyName = LKUtils.encode(joyNo,"UTF-8");
			joyPwd = LKUtils.encode(password,"UTF-8");
		}

		// The form goes in the POST body, so the password is not in the URL that servers log.
		StringBuffer sb = new StringBuffer();
		sb.append("pid=" + partnerID).append("&");
		sb.append("name=" + joyName).append("&");
		sb.append("pwd=" + joyPwd).append("&");
		// The body has the form pid=P&name=N&pwd=W&gid=G, with name and password URL-encoded.
		sb.append("gid=" + DJ_GAME_ID);

		byte[] data = PayForm.sendHttpRequest(postURL, true, "POST", sb.toString().getBytes());

		// A null reply or one shorter than four bytes counts as failure.
		if (data != null && data.length >= 4) {
			String info = new String(data);
			LKUtils.out(info);
			//首个字段为返回码，大于0表示注册成功
			String[] infos = info.split(",");
			if (infos != null && infos.length > 0 && infos[0] != null) {
				try {
					// Only a positive integer in the first field counts as success. For example,
					// "1,ok" succeeds, while "0,x" fails and "abc" fails through the swallowed
					// parse error.
					int c = Integer.parseInt(infos[0]);
					if (c > 0) {
						isRet = true;
					}
				} catch (Exception e) {
				}
			}
		}
		return isRet;
	}


	public static void djLogin(final Activity activity, final String joyNo, final String password,
			final String andinfo, final MarketLogin mlogin) {

		// The SDK's dialog collects the credentials, so joyNo, password and andinfo are not used
		// here.
		downjoy.openLoginDialog(activity, new CallbackListener() {   
			/**  
			 * 登录成功时的回调函数，Bundle中返回用户登录信息
			 */
			@Override
			public void onLoginSuccess(Bundle values) {
				String memberId = values.getString("dj_mid");
				String username = values.getString("dj_username");// //用户名
				String nickname = values.getString("dj_nickname");//昵称
				String token = values.getString("dj_token");
				// The session is sdk_memberId_token, URL-encoded in UTF-8 before sending, and the
				// user id argument is left empty.
				String sessionID="sdk_"+memberId+"_"+token;
				try {
					sessionID=URLEncoder.encode(sessionID, "utf-8");
					mlogin.sendToServer(activity, partnerID,sessionID, 0,"");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}   
			/**      
			 * 登录失败时的回调函数
			 */
			@Override
			public void onLoginError(DownjoyError response) {

				int errorCode = response.getMErrorCode();
				String errorMsg = response.getMErrorMessage();
				// Both failure callbacks report a null session and code -1; the SDK's error
				// details are not forwarded.
				mlogin.sendToServer(activity, partnerID, null, -1,"");
			}
			/**      
			 * 登录时发生错误的回调函数（由于sdk中捕获的异常） 
			 */    
			@Override
			public void onError(Error e) {   
				String info = e.getMessage();
				mlogin.sendToServer(activity, partnerID, null, -1,"");
			}

		});

	}



	/**
	 * 显示toast
	 * @param msg
	 */
	public static void showToast(String msg) {

		if (msg != null) {
			Toast toast = Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT);
			// A vertical margin of 0.4 moves the toast away from its default position by 40
			// percent of the container height.
			toast.setMargin(0F, 0.4F);
			toast.show();
		}
	}

	/**
	 * 根据name查找string资源的文本
	 * @param name
	 * @param context
	 * @return
	 */
	public static String findString(String name, Context context) {
		int id = context
				.getResources()
				.getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 for an unknown name. That is mapped to null here, so callers
		// such as showToast skip the display.
		if (id == 0) {
			return null;
		} else {
			return context.getResources().getString(id);
		}
	}


}
