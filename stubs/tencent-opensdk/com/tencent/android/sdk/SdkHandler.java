package com.tencent.android.sdk;

/**
 * Stand-in for com.tencent.android.sdk.SdkHandler of the Tencent open SDK: the answer of a call.
 */
public interface SdkHandler {
	void onSuccess(String rspContent, int statusCode);

	void onFailure(SdkCallException e);
}
