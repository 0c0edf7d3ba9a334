/*
 * Signs replies with the local sign helper and checks the code and text that CheckStr returns for
 * them.
 */
package com.lantenor.tool;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The CD-key server's reply "code,text,md5" counts only when its signature matches. */
public class CdKeyReplyTest {
	private static final String APP = "com.lantenor.game.uc";
	private static final String KEY = "ABCD-1234";
	private static final String DATE = "20261216";
	private static final String SECRET = "secret";

	private static String sign(String appId, String cdkey) {
		// MD5 of the app id, CD-key, time and secret, each joined under its fixed prefix with
		// underscores.
		return new LKMD5().getMD5ofStr("appid" + appId + "_cdkey" + cdkey + "_time" + DATE + "_" + SECRET);
	}

	@Test
	public void signedReplyGivesCodeAndText() {
		// The signature is sent in lower case, which CheckStr must accept.
		String reply = "5,100 gold," + sign(APP, KEY).toLowerCase();
		assertArrayEquals(new String[] {"5", "100 gold"},
				LantenorConnectManager.CheckStr(reply, APP, KEY, DATE, SECRET));
	}

	@Test
	public void replySignedForAnotherKeyFails() {
		String reply = "5,100 gold," + sign(APP, "OTHER");
		assertArrayEquals(new String[] {"-1", "fail"},
				LantenorConnectManager.CheckStr(reply, APP, KEY, DATE, SECRET));
	}

	@Test
	public void refusalKeepsItsCodeAndText() {
		// A two-part reply without a signature still keeps its code and text.
		assertArrayEquals(new String[] {"-3", "used"},
				LantenorConnectManager.CheckStr("-3,used", APP, KEY, DATE, SECRET));
	}
}
