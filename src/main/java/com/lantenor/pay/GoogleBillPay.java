/*
 * Runs a purchase through the checkout BillingService and reports the outcome to PayForm. startPay
 * checks the lantenor order id, registers a BillingPurchaseObserver with ResponseHandler, binds a
 * new BillingService to the activity and asks it for a purchase. The observer's callbacks then end
 * the payment through finishPay, which unbinds the service and forwards the code and message to
 * PayForm.finishPay. A one-time restore of past transactions runs on billing support, guarded by a
 * preference flag that is set only after a successful restore response.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lantenor.checkout.BillingService;
import com.lantenor.checkout.Consts;
import com.lantenor.checkout.PurchaseObserver;
import com.lantenor.checkout.ResponseHandler;
import com.lantenor.tool.LKUtils;

import java.util.Hashtable;

public class GoogleBillPay extends PayController {
	private static final String TAG = "GoogleBillPay";
	/**
	 * Preference key, in the activity's private preferences, that records whether a restore of
	 * transactions has completed.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	/**
	 * Item name and SKU used only on the LKUtils.ifdebug purchase path.
	 */
	private String mItemName1 = "android.test.purchased";
	private String mSku1 = "android.test.purchased";
	/**
	 * Activity set in startPay; the observer and the restore logic read it.
	 */
	private Activity instance;
	private Handler mBillingHandler;
	private BillingPurchaseObserver mBillingPurchaseObserver;
	private BillingService mBillingService;
	private boolean ifdebug =true;
	@Override
	public void startPay(PayForm activity, String msg, Hashtable<String, String> payInfoTable) {
		String key = getPayInfoValue("key", payInfoTable);
		String payidStr = getPayInfoValue("payid", payInfoTable);//lantenor order id
		
		if(ifdebug){
			Log.e(TAG, "startPay()'s key: "+key+", orderId: "+payidStr+", productId: "+PayForm.productIdStr);
		}
	
		// A null, empty or whitespace-only payid ends the payment at once with result 3.
		if(payidStr == null ||"".equals(payidStr.trim())||"".equals(payidStr.replace("\n", "").trim())){
			finishPay((byte) 3, LKUtils.findString("pay_google_lantenor_order_id_blank", this.instance));
			return;
		}
		payidStr.replace("\n", "");
		// Surrounding whitespace is trimmed before parsing, so " 12345 " becomes 12345.
		long orderId = Long.valueOf(payidStr.trim());
		this.instance = activity;
		mBillingHandler = new Handler();
		// Must follow the assignment of instance above, because the observer's constructor passes
		// instance to PurchaseObserver.
		mBillingPurchaseObserver = new BillingPurchaseObserver(mBillingHandler);
		// Registration routes the billing responses for this purchase to the new observer.
		ResponseHandler.register(mBillingPurchaseObserver);

		mBillingService = new BillingService();
		mBillingService.setContext(instance);
		// No billing support ends the payment with result 0.
		if (!mBillingService.checkBillingSupported()) {
			finishPay((byte) 0, LKUtils.findString("pay_google_not_supported_message", this.instance));// can't support
		} else {
			// The debug path buys the fixed test SKU with the table's key as payload; the other
			// path buys PayForm.productIdStr with the order id's text as payload.
			if (LKUtils.ifdebug) {
				LKUtils.out("googleBill-->buying: " + mItemName1 + " sku: "
						+ mSku1);
				LKUtils.out("googleBill-->"+PayForm.getResultCode());
				LKUtils.out("startPay-->orderId: "+orderId);
				if (!mBillingService.requestPurchase(PayForm.gameID, orderId, mSku1, key)) {
					finishPay((byte) 0, LKUtils.findString("pay_google_cannot_connect_message", this.instance));
				}
			} else {
				if (ifdebug) {
					Log.e(TAG, "googleBill-->"+PayForm.getResultCode());
					Log.e(TAG, "startPay-->orderId: "+orderId);
				}
				if (!mBillingService.requestPurchase(PayForm.gameID, orderId, PayForm.productIdStr, ""+orderId)) {
					finishPay((byte) 0, LKUtils.findString("pay_google_cannot_connect_message", this.instance));
				} 
			}
		}
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {	
		if(ifdebug){
			Log.e(TAG, "finishPay()'s errorCode: "+resultData+", errorMsg: "+resultMessage);
		}
		// The null check is needed because finishPay can run before any service exists, for
		// example on the blank-payid path.
		if (mBillingService!=null) {
			mBillingService.unbind();
		}
		PayForm.finishPay(resultData, resultMessage);
	}
	

	/**
	 * The restore runs only while the flag is false, so a restore that fails is tried again on the
	 * next support callback.
	 */
	private void restoreDatabase() {
		if(ifdebug){
			Log.e(TAG, "BillingPurchaseObserver.restoreDatabase()'s ");
		}
		SharedPreferences preferences = instance.getPreferences(Context.MODE_PRIVATE);
		boolean initialized = preferences.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
			// The toast text resource is looked up by name in PayForm.clientPackage.
			Toast.makeText(instance, instance.getApplicationContext().getResources().getIdentifier("restoring_transactions", "string", PayForm.clientPackage), Toast.LENGTH_LONG).show();
		}
	}

	private class BillingPurchaseObserver extends PurchaseObserver {
		public BillingPurchaseObserver(Handler handler) {
			super(instance, handler);
			if(ifdebug){
				Log.e(TAG, "BillingPurchaseObserver.BillingPurchaseObserver()");
			}
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if(ifdebug){
				Log.e(TAG, "BillingPurchaseObserver.onBillingSupported()'s supported: "+supported);
				LKUtils.out("googleBill-->supported: "+supported);
			}
			if (supported) {
				restoreDatabase();
			} else {
				finishPay((byte) 0, LKUtils.findString("pay_google_not_supported_message", instance));
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if(ifdebug){
				Log.e(TAG, "BillingPurchaseObserver.onPurchaseStateChange()'s");
				LKUtils.out("googleBill-->onPurchaseStateChange");
				LKUtils.out("googleBill-->onPurchaseStateChange() itemId: "
								+ itemId + " " + purchaseState);
			}
			// Only the PURCHASED state ends the payment (result 2); other states leave the outcome
			// to other callbacks.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				finishPay((byte) 2, LKUtils.findString("pay_google_success_message", instance));
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if(ifdebug){
				Log.e(TAG, "BillingPurchaseObserver.onRequestPurchaseResponse()'s");
				LKUtils.out("googleBill-->onRequestPurchaseResponse");
				LKUtils.out("googleBill-->" + request.mProductId + ": " + responseCode);
			}
			// RESULT_OK does not finish the payment; it waits for onPurchaseStateChange to report
			// PURCHASED.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				LKUtils.out("googleBill-->purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				LKUtils.out("googleBill-->user canceled purchase");
				finishPay((byte) 3, LKUtils.findString("pay_google_user_cancel", instance));
			} else {
				LKUtils.out("googleBill-->purchase failed");
				finishPay((byte) 3, "");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if(ifdebug){
				Log.e(TAG, "BillingPurchaseObserver.onRestoreTransactionsResponse()'s responseCode: "+responseCode);
			}
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				LKUtils.out("googleBill-->completed RestoreTransactions request");
				SharedPreferences prefs = instance
						.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				// commit writes the flag synchronously, so the next restoreDatabase check sees it.
				edit.commit();
			} else {
				LKUtils.out("googleBill-->RestoreTransactions error: " + responseCode);
			}
		}
	}

}
