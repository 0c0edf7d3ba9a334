package com.lantenor.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks that Alipay's secure-payment application is on the device.
 */
public class MobileSecurePayHelper {
	/** Package of Alipay's secure-payment application. */
	static final String MSP_PACKAGE = "com.alipay.android.app";

	private final Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	/**
	 * @param notice what to tell the player when it is missing
	 * @param url where it can be had; the dialog's button opens it in the browser
	 * @return true if it is installed; otherwise the notice is shown and false returned
	 */
	public boolean detectMobile_sp(String notice, final String url) {
		if (isMobile_spExist()) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(notice);
		if (url != null && url.length() > 0) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		builder.setNegativeButton(android.R.string.cancel, null).show();
		return false;
	}

	boolean isMobile_spExist() {
		try {
			mContext.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
