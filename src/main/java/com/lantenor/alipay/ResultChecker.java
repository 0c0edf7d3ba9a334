package com.lantenor.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Alipay's answer to a payment: it must say success="true" and carry Alipay's RSA
 * signature (SHA1withRSA) over the content before "&amp;sign_type".
 */
public class ResultChecker {
	/** Alipay's RSA public key, Base64 of X.509; given with the merchant contract. */
	public static final String ALIPAY_PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";

	private final String mContent;

	/** @param content Alipay's answer, "resultStatus={..};memo={..};result={..}" */
	public ResultChecker(String content) {
		mContent = content;
	}

	/** @return true only for a successful payment that Alipay's key has signed */
	public boolean isPayOk() {
		try {
			String result = BaseHelper.string2JSON(mContent, ";").getString("result");
			result = result.substring(1, result.length() - 1);
			int iSignContentEnd = result.indexOf("&sign_type=");
			if (iSignContentEnd < 0 || !result.contains("success=\"true\"")) {
				return false;
			}
			String signContent = result.substring(0, iSignContentEnd);
			String sign = value(result, "sign");
			return sign != null && verify(signContent, sign);
		} catch (Exception e) {
			return false;
		}
	}

	/** @return the value of key="value" in the "&amp;"-joined result, without its quotes */
	private static String value(String result, String key) {
		for (String pair : result.split("&")) {
			if (pair.startsWith(key + "=")) {
				String v = pair.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static boolean verify(String content, String sign) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
				Base64.decode(ALIPAY_PUBLIC, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initVerify(pubKey);
		signature.update(content.getBytes("utf-8"));
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
