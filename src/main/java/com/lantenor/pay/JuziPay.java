/*
 * Stores the pay info table, then posts work to the activity's main thread that gets an AppConnect
 * instance keyed by the table's payid and shows its offers.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.os.Handler;

import com.juzi.main.AppConnect;
import com.lantenor.tool.LKUtils;

import java.util.Hashtable;

public class JuziPay extends PayController {

    private Hashtable<String, String> payInfoTable;

    @Override
    public void startPay(final PayForm activity, String productId, Hashtable<String, String> payInfoTable) {
        // Kept in a field so gotoJuziCharge can read it; each startPay call replaces it.
        this.payInfoTable = payInfoTable;
        gotoJuziCharge(activity);
    }

    private void gotoJuziCharge(final Activity activity) {

		final String payid = getPayInfoValue("payid", this.payInfoTable);
		// A Handler on the main looper makes the AppConnect calls run on the UI thread, whatever
		// thread startPay is called on.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				LKUtils.out("JuziPay...." + payid);
				AppConnect connect = AppConnect.getInstance(
						activity.getApplicationContext(), payid);
				LKUtils.out(activity.getApplicationContext().toString());
				connect.showOffers(activity);
			}
		});
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
	}

}
