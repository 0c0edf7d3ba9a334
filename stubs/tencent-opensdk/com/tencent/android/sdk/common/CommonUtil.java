package com.tencent.android.sdk.common;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for com.tencent.android.sdk.common.CommonUtil of the Tencent open SDK.
 */
public class CommonUtil {

	/** Shows the text as a short toast. */
	public static void showWaningToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
