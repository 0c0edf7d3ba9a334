package com.lantenor.pay;

import java.util.Hashtable;

/**
 * UMPay micro-payment (code 77, and the order PayForm.onResume hands on after a UMPay page). A
 * first call opens the pay page as UmpPay does. Coming back from the page it closes the pay
 * screen with no result: the pay server credits a paid order to the game, the client learns
 * nothing here.
 */
public class UmpnewPay extends UmpPay {

	@Override
	public void startPay(PayForm activity, String orderId, Hashtable<String, String> payInfoTable) {
		if (PayForm.status == PayForm.STATUS_UMP_REPAY) {
			finishPay(PayForm.STATUS_NONE, "");
		} else {
			super.startPay(activity, orderId, payInfoTable);
		}
	}
}
