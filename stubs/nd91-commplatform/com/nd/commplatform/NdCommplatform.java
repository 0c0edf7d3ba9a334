package com.nd.commplatform;

import android.app.Activity;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;

/**
 * Stand-in for com.nd.commplatform.NdCommplatform of the 91 (NetDragon) platform SDK, with the
 * calls this project makes. Every call answers at once and shows nothing:
 * - ndInit completes with 0;
 * - ndLogin, ndLoginEx and ndGuestRegist answer 0 and sign in the account the player gave (the
 *   static field account): getLoginUin is an id made from it, getSessionId a token made from it;
 * - ndUniPayAsyn accepts the order and answers -18004 (the player cancelled): nothing is paid;
 * - ndAppVersionUpdate answers 0 with status 0 (no update).
 */
public class NdCommplatform {
	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static final NdCommplatform INSTANCE = new NdCommplatform();

	private NdAppInfo appInfo;
	private NdLoginStatus loginStatus = NdLoginStatus.NotLogin;
	private String loginUin;
	private String sessionId;

	public static NdCommplatform getInstance() {
		return INSTANCE;
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, OnInitCompleteListener listener) {
		this.appInfo = appInfo;
		if (listener != null) {
			listener.onComplete(0);
		}
	}

	public void ndEnterPlatform(int flag, Activity activity) {
	}

	public void ndLogin(Activity activity, NdMiscCallbackListener.OnLoginProcessListener listener) {
		signIn(NdLoginStatus.AccountLogin);
		listener.finishLoginProcess(0);
	}

	public void ndLoginEx(Activity activity, NdMiscCallbackListener.OnLoginProcessListener listener) {
		signIn(NdLoginStatus.AccountLogin);
		listener.finishLoginProcess(0);
	}

	public void ndGuestRegist(Activity activity, String hint,
			NdMiscCallbackListener.OnLoginProcessListener listener) {
		signIn(NdLoginStatus.AccountLogin);
		listener.finishLoginProcess(0);
	}

	private void signIn(NdLoginStatus status) {
		loginStatus = status;
		loginUin = String.valueOf(account.hashCode() & 0x7fffffff);
		sessionId = "nd-" + account;
	}

	public void ndLogout(int flag, Activity activity) {
		loginStatus = NdLoginStatus.NotLogin;
		loginUin = null;
		sessionId = null;
	}

	public NdLoginStatus ndGetLoginStatus() {
		return loginStatus;
	}

	public String getLoginUin() {
		return loginUin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getAppId() {
		return appInfo == null ? 0 : appInfo.getAppId();
	}

	public String getAppName() {
		return "";
	}

	public int ndUniPayAsyn(NdBuyInfo buyInfo, Activity activity,
			NdMiscCallbackListener.OnPayProcessListener listener) {
		listener.finishPayProcess(-18004);
		return 0;
	}

	public void ndAppVersionUpdate(Activity activity, NdCallbackListener<Integer> listener) {
		listener.callback(0, 0);
	}
}
