package com.lantenor.alipay;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lantenor.pay.AliPay.AlixOnCancelListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the Alipay secure-payment flow.
 */
public class BaseHelper {

	/**
	 * Splits "k1=v1;k2=v2" at the separator and at each entry's first '=', into a JSON object.
	 * The values stay as they are, braces included ("resultStatus={9000}" gives "{9000}").
	 */
	public static JSONObject string2JSON(String src, String split) {
		JSONObject json = new JSONObject();
		try {
			String[] entries = src.split(split);
			for (String entry : entries) {
				int eq = entry.indexOf('=');
				if (eq > 0) {
					json.put(entry.substring(0, eq), entry.substring(eq + 1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Shows a progress dialog; a cancelable one is cancelled with the Back key like the pay screen.
	 */
	public static ProgressDialog showProgress(Activity context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		if (cancelable) {
			dialog.setOnCancelListener(new AlixOnCancelListener(context));
		}
		dialog.show();
		return dialog;
	}
}
