/*
 * Collects the Huawei payment fields from the pay info table and hands them, together with the
 * caller's second argument used as the request id, to a private pay step.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.content.Intent;

import com.lantenor.tool.LKUtils;

import java.util.Hashtable;

public class HuaweiPay extends PayController {

	@Override
	public void startPay(PayForm activity, String price,
			Hashtable<String, String> payInfoTable) {
		// The second argument is copied out as the request id before price is reassigned from the
		// table's "price" entry, so these two lines must stay in this order.
		String requestId = price;
		String userName = getPayInfoValue("userName", payInfoTable);
		price = getPayInfoValue("price", payInfoTable);
		String productName = getPayInfoValue("productName", payInfoTable);
		String productDesc = getPayInfoValue("productDesc", payInfoTable);
		String sign = getPayInfoValue("sign", payInfoTable);
		pay(activity, requestId, userName, price, productName, productDesc, sign);

		LKUtils.out(userName + "\n");
	}



	private void pay(Activity activity, String requestId, String userName,
			String amount, String productName, String productDesc,
			String signData) {
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
	}

	protected static void handleHuaweiIntent(Activity activity, Intent data,
			String gamecode) {
	}

}
