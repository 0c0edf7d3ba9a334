package com.tencent.android.sdk;

/**
 * Stand-in for com.tencent.android.sdk.SdkCallException of the Tencent open SDK.
 */
public class SdkCallException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int internalErrorCode;

	public SdkCallException(String message, int internalErrorCode) {
		super(message);
		this.internalErrorCode = internalErrorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public int getInternalErrorCode() {
		return internalErrorCode;
	}
}
