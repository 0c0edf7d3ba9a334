package com.lantenor.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as the 32 upper-case hex digits that the CD-key server signs its
 * replies with (LantenorConnectManager.CheckStr compares them ignoring case).
 */
public class LKMD5 {

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
