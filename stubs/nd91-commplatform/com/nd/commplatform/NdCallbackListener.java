package com.nd.commplatform;

/**
 * Stand-in for com.nd.commplatform.NdCallbackListener of the 91 (NetDragon) platform SDK.
 */
public abstract class NdCallbackListener<T> {
	public abstract void callback(int responseCode, T t);
}
