package com.lantenor.checkout;

/**
 * Constants of the Android Market in-app billing (version 1) that the checkout classes use.
 */
public class Consts {
	/** Action that binds the Market's billing service. */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/** Package of the Market application that holds the billing service. */
	public static final String MARKET_PACKAGE = "com.android.vending";

	/** The answer of the Market to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** @return the code of this number, RESULT_ERROR for a number out of range */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The state of one purchase as the Market reports it. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** @return the state of this number, CANCELED for a number out of range */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
}
