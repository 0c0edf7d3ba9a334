package com.qihoopay.android.util;

import java.security.MessageDigest;

/**
 * Stand-in for com.qihoopay.android.util.QiHooPayMd5Util of the 360 (Qihoo) pay SDK.
 */
public class QiHooPayMd5Util {

	/** @return the MD5 of the UTF-8 text as 32 lower-case hex digits */
	public static String md5LowerCase(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
