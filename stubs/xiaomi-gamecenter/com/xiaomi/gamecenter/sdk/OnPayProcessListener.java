package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for com.xiaomi.gamecenter.sdk.OnPayProcessListener of the Xiaomi game-center SDK.
 */
public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
