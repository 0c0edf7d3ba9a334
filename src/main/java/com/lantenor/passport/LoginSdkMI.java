/*
 * Starts a MiCommplatform login and forwards its outcome to MarketLogin.sendToServer.
 */
package com.lantenor.passport;

import android.app.Activity;

import com.lantenor.tool.LKUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LoginSdkMI {

	public static void miLogin(final Activity activity,
			final MarketLogin marketLogin, final String mAppId) {
		MiCommplatform.getInstance().miLogin(activity,
				new OnLoginProcessListener() {
					public void finishLoginProcess(int code,
							MiAccountInfo miAccountInfo) {
						switch (code) {

						case 0: // 登录成功
							long uid = miAccountInfo.getUid();
							String session = miAccountInfo.getSessionId();

							// On success the session is uid_session_appid, sent under the "MI"
							// tag; for example, uid 5, session S and app id 9 give "5_S_9".
							String sessionId = uid + "_" + session + "_"
									+ mAppId;
							LKUtils.out("uid:" + uid);
							marketLogin.sendToServer(activity, "MI", sessionId,
									0, "");
							break;
						default: // 登录失败
							// Any nonzero code reports failure with no tag, no session and code
							// -1.
							marketLogin.sendToServer(activity, null, null, -1,
									"");
							break;
						}
					}
				});
	}

}
