package com.lantenor.pay;

import android.content.Context;

import java.util.Hashtable;

/**
 * One pay channel. PayForm.initPayConf registers one of each under its name, and jumpPage starts
 * the one the pay server's code names. A channel ends every payment with finishPay, which most
 * hand on to PayForm.finishPay (status 0 none, 2 success, 3 error).
 */
public abstract class PayController {

	/**
	 * @param activity the pay screen
	 * @param msg what jumpPage hands the channel: the order id, a charge code, or "0"/"1"
	 * @param payInfoTable the pay server's answer, key to value
	 */
	public abstract void startPay(PayForm activity, String msg, Hashtable<String, String> payInfoTable);

	public abstract void finishPay(byte resultData, String resultMessage);

	/**
	 * @return the value of the key in the pay server's answer, "" if it has none
	 */
	protected String getPayInfoValue(String key, Hashtable<String, String> table) {
		String value = table.get(key);
		return value == null ? "" : value;
	}

	/**
	 * @return the id of the resource of this name and type (layout, id, string ...) in the
	 *         application's package, 0 if none
	 */
	protected static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return the text of the string resource of this name, null if there is none
	 */
	protected static String findString(String name, Context context) {
		int id = getResId(context, name, "string");
		return id == 0 ? null : context.getResources().getString(id);
	}
}
