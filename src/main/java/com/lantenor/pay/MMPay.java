/*
 * Wraps the MM Purchase SDK. initPay must run before startPay, because it stores the app id and
 * key, configures the Purchase singleton and initialises it with a listener whose callbacks do
 * nothing. startPay then orders one unit of the table's payCode under the table's payid. Its
 * onBillingFinish maps the SDK result onto PayForm.finishPay.
 */
package com.lantenor.pay;

import android.app.Activity;

import com.lantenor.tool.LKUtils;

import java.util.HashMap;
import java.util.Hashtable;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMPay extends PayController {

	/**
	 * Stays null until initPay runs; startPay uses it directly.
	 */
	public static Purchase purchase;
	public static String appid="";							//应用在Mobile Mart的ID
	public static String appkey="";								//应用在Mobile Mart的Key
	/**
	 * Listener passed to Purchase.init; purchase results go to the per-order listener created in
	 * startPay instead.
	 */
	private static OnPurchaseListener listener;
	
	/**
	 * MM计费初始化接口。
	 * @param appid  游戏在mobilemart的id
	 * @param appkey 游戏在mobilmart的key
	 */
	public static void initPay(Activity activity,String appid,String appkey){
		MMPay.appid=appid;
		MMPay.appkey=appkey;
		purchase = Purchase.getInstance();
		// App info is set before init, and init receives the activity and listener.
		purchase.setAppInfo( appid, appkey);
		listener =new OnPurchaseListener(){

			@Override
			public void onAfterApply() {
			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onBeforeApply() {					
			}

			@Override
			public void onBeforeDownload() {
			}

			@Override
			public void onBillingFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onInitFinish(int arg0) {
			}

			@Override
			public void onQueryFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onUnsubscribeFinish(int arg0) {
			}};
		purchase.init(activity, listener);
	}
	
	@Override
	public void startPay(final PayForm activity, String productId,
			Hashtable<String, String> payInfoTable) {
		final String cpOrder = getPayInfoValue("payid", payInfoTable);
		final String payCode = getPayInfoValue("payCode", payInfoTable);
		if (LKUtils.ifdebug) {
			LKUtils.out("cpOrder:"+cpOrder+",payCode:"+payCode);
		}
		// Quantity 1, with the table's payid as the merchant order string.
		purchase.order(activity, payCode, 1, cpOrder,new OnPurchaseListener(){

			@Override
			public void onAfterApply() {
			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onBeforeApply() {					
			}

			@Override
			public void onBeforeDownload() {
			}

			@Override
			public void onBillingFinish(int code, HashMap arg1) {
				if (LKUtils.ifdebug) {
					LKUtils.out("code:"+code);
				}
				// Codes 102 and 104 count as success (2); every other code reports failure (3).
				if (code == 102||code == 104) {
					finishPay((byte) 2, "支付成功");
				}else {
					finishPay((byte) 3, "支付失败");
				}
			}

			@Override
			public void onInitFinish(int arg0) {
			}

			@Override
			public void onQueryFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onUnsubscribeFinish(int arg0) {
			}
			
		});
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
		PayForm.finishPay(resultData, resultMessage);
	}

}
