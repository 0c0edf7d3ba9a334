package com.nd.commplatform.entry;

/**
 * Stand-in for com.nd.commplatform.entry.NdLoginStatus of the 91 (NetDragon) platform SDK.
 */
public enum NdLoginStatus {
	NotLogin, GuestLogin, AccountLogin
}
