package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline of the Xiaomi game-center SDK.
 */
public class MiBuyInfoOnline {
	private String cpOrderId;
	private String cpUserInfo;
	private int miBi;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setMiBi(int miBi) {
		this.miBi = miBi;
	}
}
