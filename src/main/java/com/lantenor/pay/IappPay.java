/*
 * Defines IappPay as a PayController subclass for a payment channel, with its own startPay and
 * finishPay overrides.
 */
package com.lantenor.pay;

import java.util.Hashtable;

public class IappPay extends PayController {

	@Override
	public void startPay(final PayForm activity, String productId,
			Hashtable<String, String> payInfoTable) {
		
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
	}

}
