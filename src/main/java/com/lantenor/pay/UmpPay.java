package com.lantenor.pay;

import android.content.Intent;
import android.net.Uri;

import java.util.Hashtable;

/**
 * UMPay (code 2): the payment runs on the pay page the pay server names ("url"), in the browser.
 * The status goes to STATUS_UMP_REPAY, so that PayForm.onResume hands the order on to the umpnew
 * channel when the player comes back.
 */
public class UmpPay extends PayController {

	@Override
	public void startPay(PayForm activity, String orderId, Hashtable<String, String> payInfoTable) {
		String url = getPayInfoValue("url", payInfoTable);
		if ("".equals(url.trim())) {
			finishPay(PayForm.STATUS_ERROR, getPayInfoValue("errorMsg", payInfoTable));
			return;
		}
		PayForm.status = PayForm.STATUS_UMP_REPAY;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
		PayForm.finishPay(resultData, resultMessage);
	}
}
