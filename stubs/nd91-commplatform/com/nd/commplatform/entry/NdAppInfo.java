/*
 * Stores the settings; only getAppId reads one back.
 */
package com.nd.commplatform.entry;

import android.content.Context;

/**
 * Stand-in for com.nd.commplatform.entry.NdAppInfo of the 91 (NetDragon) platform SDK.
 */
public class NdAppInfo {
	private int appId;
	private String appKey;
	private Context ctx;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
