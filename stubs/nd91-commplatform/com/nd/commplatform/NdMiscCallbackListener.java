package com.nd.commplatform;

/**
 * Stand-in for com.nd.commplatform.NdMiscCallbackListener of the 91 (NetDragon) platform SDK:
 * the login and pay listeners.
 */
public class NdMiscCallbackListener {

	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}
}
