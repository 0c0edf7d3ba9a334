package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

/**
 * Stand-in for com.xiaomi.gamecenter.sdk.MiCommplatform of the Xiaomi game-center SDK, with the
 * calls this project makes. They show nothing and answer at once:
 * - miLogin answers 0 with the account the player gave (the static field account): a uid made
 *   from it and a session token made from it;
 * - miUniPayOnline answers -18004 (the player cancelled): nothing is ever paid.
 */
public class MiCommplatform {
	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static final MiCommplatform INSTANCE = new MiCommplatform();

	public static MiCommplatform getInstance() {
		return INSTANCE;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo(account.hashCode() & 0x7fffffffL, "mi-" + account));
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(-18004);
		return 0;
	}
}
