package com.lantenor.pay;

import java.util.Hashtable;

/**
 * WAPS offer wall (code 19). PayForm closes right after starting it, and the offers' rewards are
 * credited by the pay server, so there is no result to report. This client carries no WAPS
 * library: the wall shows nothing.
 */
public class WapsPay extends PayController {

	@Override
	public void startPay(PayForm activity, String msg, Hashtable<String, String> payInfoTable) {
	}

	@Override
	public void finishPay(byte resultData, String resultMessage) {
	}
}
