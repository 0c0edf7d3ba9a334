package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for com.xiaomi.gamecenter.sdk.entry.MiAccountInfo of the Xiaomi game-center SDK.
 */
public class MiAccountInfo {
	private final long uid;
	private final String sessionId;

	public MiAccountInfo(long uid, String sessionId) {
		this.uid = uid;
		this.sessionId = sessionId;
	}

	public long getUid() {
		return uid;
	}

	public String getSessionId() {
		return sessionId;
	}
}
