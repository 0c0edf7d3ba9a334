/*
 * The setters only store each field; none is ever read back.
 */
package com.qihoopay.android.info;

/**
 * Stand-in for com.qihoopay.android.info.QiHooLoginInfo of the 360 (Qihoo) pay SDK.
 */
public class QiHooLoginInfo {
	private String clientId;
	private String responseType;
	private String display;
	private String redirectUri;
	private String scope;

	public void setClient_id(String clientId) {
		this.clientId = clientId;
	}

	public void setResponse_type(String responseType) {
		this.responseType = responseType;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setRedirect_uri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
