package com.nd.commplatform;

/**
 * Stand-in for com.nd.commplatform.OnInitCompleteListener of the 91 (NetDragon) platform SDK.
 */
public abstract class OnInitCompleteListener {
	protected abstract void onComplete(int code);
}
