package com.lantenor.tool;

import android.util.Base64;

/**
 * Base64 for the data that LKUtils keeps in preferences and for the values sent to the company's
 * servers (IMEI, installed-app list): one line, no line breaks.
 */
public class LKBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * @return the bytes, empty for an empty or null string
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return new byte[0];
		}
		return Base64.decode(str, Base64.NO_WRAP);
	}
}
