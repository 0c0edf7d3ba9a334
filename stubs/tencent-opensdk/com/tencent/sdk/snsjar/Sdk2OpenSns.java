package com.tencent.sdk.snsjar;

/**
 * Stand-in for com.tencent.sdk.snsjar.Sdk2OpenSns of the Tencent open SDK (SNS login).
 */
public class Sdk2OpenSns {
	private static final Sdk2OpenSns INSTANCE = new Sdk2OpenSns();

	public static Sdk2OpenSns getInstance() {
		return INSTANCE;
	}

	public void unregisterResultReceiver() {
	}
}
