/*
 * Shows an Alipay charge screen and reports the outcome through PayForm.finishPay: 2 for success,
 * 0 for cancel and 3 for failure. startPay stores payInfoTable, which every later step reads, so
 * it must run first. The OK button either starts the secure-pay client flow through
 * MobileSecurePayer, with mHandler as the callback, or opens the configured URL in a browser.
 * mHandler parses the returned status string and maps the status code to a finishPay code.
 * mProgress is shared between zhifubao, which shows the waiting dialog, and the handler, which
 * closes it.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;
import com.lantenor.alipay.BaseHelper;
import com.lantenor.alipay.MobileSecurePayHelper;
import com.lantenor.alipay.MobileSecurePayer;
import com.lantenor.alipay.ResultChecker;
import com.lantenor.tool.LKUtils;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;

public class AliPay extends PayController {
	private ProgressDialog mProgress = null;
	IAlixPay mAlixPay = null;
	Hashtable<String, String> payInfoTable;
	protected boolean isCharging;

	/**
	 * Parses a reply such as "resultStatus={9000};memo={x};result={y}" by taking the text between
	 * "resultStatus={" and "};memo=" (9000) and between "memo={" and "};result=" (x); if a marker
	 * is absent, indexOf gives -1, substring throws, and the outer catch reports code 3 with a
	 * fixed message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				LKUtils.out("alipay1-->strRet->" + strRet);
				String memo = "memo={";
				int imemoStart = strRet.indexOf("memo={");
				imemoStart += memo.length();
				int imemoEnd = strRet.indexOf("};result=");
				memo = strRet.substring(imemoStart, imemoEnd);
				String resultStatus = "resultStatus={";
				int iresultStart = strRet.indexOf("resultStatus={");
				iresultStart += resultStatus.length();
				int irsultEnd = strRet.indexOf("};memo=");
				int resultCode = Integer.valueOf(strRet.substring(iresultStart,
						irsultEnd));
				// Only what == 1 is acted on; zhifubao passes 1 as the request code together with
				// this handler.
				switch (msg.what) {
				case 1:
					closeProgress();

					switch (resultCode) {
					// 9000 is reported as success only after ResultChecker.isPayOk passes; the
					// result field has its outer braces cut off, so "{ok}" becomes "ok", and a
					// parse error falls back to code 3 with the memo.
					case 9000:
						try {
							ResultChecker resultChecker = new ResultChecker(
									strRet);
							LKUtils.out("alipay2-->result2->" + memo);
							boolean result = resultChecker.isPayOk();
							if (result) {
								JSONObject jsonResult = BaseHelper.string2JSON(
										strRet, ";");
								String resultMsg = jsonResult
										.getString("result");
								resultMsg = resultMsg.substring(1,
										resultMsg.length() - 1);
								finishPay((byte) 2, resultMsg + "("
										+ "alipay" + "_" + resultCode
										+ ")");
							}
						} catch (Exception e) {
							LKUtils.out("alipay3-->result->" + e.toString());
							e.printStackTrace();
							finishPay((byte) 3, memo + "("
									+ "alipay" + "_" + resultCode
									+ ")");
						}
						break;
					// 6000, 6001 and 6002 all map to code 0, the same code the back button sends
					// for a user cancel.
					case 6000:
					case 6001:
					case 6002:

						finishPay((byte) 0, memo + "("
								+ "alipay" + "_" + resultCode + ")");
						break;
					default:
						finishPay((byte) 3, memo + "("
								+ "alipay" + "_" + resultCode + ")");
						break;
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				finishPay((byte) 3,
						"result code exception(alipay_9527)");
			}
		}
	};

	/**
	 * Clears the field after dismissing so a later call is a no-op and a new dialog can be
	 * assigned.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			// Forwards a dialog cancel to the activity as a BACK key press, passing a null event.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	@Override
	public void startPay(PayForm activity, String msg,
			Hashtable<String, String> payInfoTable) {
		this.payInfoTable = payInfoTable;
		// A msg of "0" makes the OK path fetch a pay id before paying; any other value skips that
		// step, and a null msg throws here.
		if (msg.equals("0")) {
			alixChrage(activity, true);
		} else {
			alixChrage(activity, false);
		}
	}

	@Override
	public void finishPay(byte errorCode, String errorMsg) {
		PayForm.finishPay(errorCode, errorMsg);
	}

	/**
	 * 支付宝快捷支付接口
	 */
	private void alixChrage(final Activity activity, final boolean getPayId) {
		// All views and strings are looked up by resource name, and wapUrl is read once when the
		// screen is built.
		activity.setContentView(getResId(activity, "pay_sms", "layout"));

		final String wapUrl = getPayInfoValue("url", payInfoTable);

		final TextView tx_msg = (TextView) activity.findViewById(getResId(
				activity, "pay_Tmsg", "id"));
		tx_msg.setText(getPayInfoValue("android_msg", payInfoTable));

		TextView payInfo_title = (TextView) activity.findViewById(getResId(
				activity, "pay_Ttitle", "id"));
		payInfo_title.setText(findString("pay_ALIPAY", activity));

		final Button payInfo_ok = (Button) activity.findViewById(getResId(
				activity, "pay_Bbtnok", "id"));
		payInfo_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact value "true" selects the client flow; anything else, including an
				// empty value, opens wapUrl.
				if ("true".equals(getPayInfoValue("android_alipay_stop",
						payInfoTable))) {
					// 启动MobileSecurePayer，进入快捷支付流程
					MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
							activity);
					if (mspHelper.detectMobile_sp(getPayInfoValue(
							"android_notice", payInfoTable), wapUrl)) {
						// Lifts op by 2000 once, so "15" becomes "2015" while "2015" is left as it
						// is.
						int tempop = Integer.parseInt(PayForm.op);
						if (tempop < 2000)
							PayForm.op = String.valueOf(tempop + 2000);

						if (getPayId) {
							int code = PayForm.getInfo();
							// A negative code is stored as the order id and reported as a failure
							// with code 3, and the payment is not started.
							if (code < 0) {
								PayForm.orderID = String.valueOf(code);
								String errorMsg = getPayInfoValue("errorMsg",
										payInfoTable);
								finishPay((byte) 3, errorMsg);
								return;
							}
						}
						zhifubao(activity);
					}
				} else {

					// 启动WAP，支付宝网页支付
					Uri uri = Uri.parse(wapUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
				}
			}
		});

		final Button payInfo_back = (Button) activity.findViewById(getResId(
				activity, "pay_Bbtnback", "id"));
		payInfo_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishPay((byte) 0,
						LKUtils.findString("pay_USER_CANCEL", activity));
			}
		});
	}

	/**
	 * 支付宝可用，进行支付(此为支付宝独有方法)
	 */
	protected void zhifubao(Activity activity) {
		// Nothing is started unless mAlixPay is null.
		if (mAlixPay == null) {
			int rqf = 1;

			try {
				// 获得支付信息
				String info = getPayInfoValue("android_payinfo", payInfoTable);
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info, mHandler, rqf, activity);

				// The waiting dialog is shown only when pay accepted the request, and any earlier
				// one is closed first; a thrown exception only shows a toast and reports no
				// result.
				if (bRet) {
					// 显示Loading
					closeProgress();
					mProgress = BaseHelper.showProgress(activity, null,
							findString("pay_PAYMENT_WAIT", activity), false,
							true);
				}
			} catch (Exception e) {
				// 远程调用失败
				Toast.makeText(activity,
						findString("pay_remote_call_failed", activity),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/*
	 * 判断是否安装了支付宝客户端
	 */
	public boolean isMobile_spExist(Context context) {
		// Scans every installed package and matches the client package name without regard to
		// case.
		PackageManager manager = context.getPackageManager();

		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
				return true;
		}
		return false;
	}

}
