package com.downjoy;

import android.os.Bundle;

/**
 * Stand-in for com.downjoy.CallbackListener of the Downjoy SDK: the answers of the login and pay
 * dialogs. A listener overrides the ones it waits for.
 */
public class CallbackListener {

	public void onLoginSuccess(Bundle values) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DownjoyError error, String orderNo) {
	}

	public void onError(Error error) {
	}
}
