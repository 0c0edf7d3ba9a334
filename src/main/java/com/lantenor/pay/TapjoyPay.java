/*
 * Opens the Tapjoy offer wall for the user and currency given in payInfoTable, posting the calls
 * to the thread that started the payment. finishPay is empty, so this class reports no result
 * itself.
 */
package com.lantenor.pay;

import android.os.Handler;
import android.util.Log;

import com.lantenor.tool.LKUtils;
import com.tapjoy.TapjoyConnect;

import java.util.Hashtable;

public class TapjoyPay extends PayController {

	private Hashtable<String, String> payInfoTable;

	public void startPay( PayForm activity ,String goodsType,  Hashtable<String, String> payInfoTable ) {
		this.payInfoTable = payInfoTable;
		gotoTapjoyCharge();
	}

	public void finishPay(byte ret,String string){
	}
	
	private void gotoTapjoyCharge() {

		// The Handler binds to the calling thread's Looper, so startPay must run on a thread that
		// has one, such as the UI thread; the runnable then runs there after the current message.
		final Handler screen_Handler = new Handler();
		Runnable screen_Thread = new Runnable() {
			public void run() {
				
				if (LKUtils.ifdebug) {
					String userID=getPayInfoValue("payid",payInfoTable);
					String currencyID=getPayInfoValue("tapjoy_currency_id",payInfoTable);
					Log.e("TapjoyPay", "gotoTapjoyCharge()'s userID: "+userID);
					Log.e("TapjoyPay", "gotoTapjoyCharge()'s currencyID: "+currencyID);
					Log.e("TapjoyPay", "-------------------------------");
				}
				
				// The user ID is set before the offers are shown, so the wall opens for the payid
				// user.
				TapjoyConnect.getTapjoyConnectInstance().setUserID(getPayInfoValue("payid",payInfoTable));
				TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(getPayInfoValue("tapjoy_currency_id",payInfoTable), true);
			}
		};
		
		screen_Handler.post(screen_Thread);
	}


}
