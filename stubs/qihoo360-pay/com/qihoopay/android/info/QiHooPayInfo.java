/*
 * One order's fields, from the constructor and setters; no method here reads any of them back, so
 * they go no further.
 */
package com.qihoopay.android.info;

/**
 * Stand-in for com.qihoopay.android.info.QiHooPayInfo of the 360 (Qihoo) pay SDK: one order.
 */
public class QiHooPayInfo {
	private final String productName;
	private final String price;
	private String appName;
	private String productId;
	private String appUserName;
	private String appUserId;
	private String notifyUri;
	private String qiHooUserId;
	private String appKey;
	private String signAttr;
	private String privateKey;

	public QiHooPayInfo(String productName, String price) {
		this.productName = productName;
		this.price = price;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public void setQiHooUserId(String qiHooUserId) {
		this.qiHooUserId = qiHooUserId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setSign_attr(String signAttr) {
		this.signAttr = signAttr;
	}

	public void setPrivate_key(String privateKey) {
		this.privateKey = privateKey;
	}
}
