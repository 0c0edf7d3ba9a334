/*
 * Handles a game-card charge by one of two paths, chosen by PayForm.isDJSdkPay. The SDK path opens
 * the SDK's payment dialog and turns its callbacks into finishPay codes. The form path lists card
 * types for the current face value, collects a card number and password, optionally asks for
 * confirmation, and then hands the charge to PayForm.logicUCCharge. The static gameRoleId and
 * currency are shared by every instance and must be set through initChargeTypeAndCurrency before
 * the form's OK is pressed, or showPay returns without charging. Results use the same codes as the
 * other controllers: 2 success, 3 failure, 0 cancel.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.DownjoyError;
import com.lantenor.passport.LoginSdkDJ;
import com.lantenor.tool.LKUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DPay extends PayController {
	/**
	 * 充值卡面额
	 */
	private static int currency = 0;
	/**
	 * 当当游戏玩家游戏内角色ID号
	 */
	private static String gameRoleId = "";
	/**
	 * 当当充值卡种类，神州充值卡
	 */
	public static final byte DJ_CARD_TYPE_SZ = 1;
	/**
	 * 当当充值卡种类，月币卡 (神州月币卡)
	 */
	public static final byte DJ_CARD_TYPE_YB_SZ = 2;
	/**
	 * 当当充值卡种类，月币卡 (联通月币卡)
	 */
	public static final byte DJ_CARD_TYPE_YB_LT = 3;
	/**
	 * 当当充值卡种类，月币卡 (电信)
	 */
	public static final byte DJ_CARD_TYPE_YB_DS = 4;
	/**
	 * 当当充值卡种类，月币卡 (盛大)
	 */
	public static final byte DJ_CARD_TYPE_YB_SD = 5;
	/**
	 * 当当充值卡种类，月币卡 (征途)
	 */
	public static final byte DJ_CARD_TYPE_YB_ZT = 6;
	/**
	 * 当当充值卡种类，月币卡（骏网）
	 */
	public static final byte DJ_CARD_TYPE_YB_JW = 7;
	/**
	 * 当当游戏内充值卡
	 */
	public static final byte DJ_CHARGE_CARD = 1;
	/**
	 * 电信月币卡是否添加
	 */
	public static boolean addYBDS = true;

	/**
	 * 获取当当玩家游戏角色ID与充值卡面额大小，
	 * 形如“4_50” 前者为游戏角色ID，后者为充值卡面额大小
	 */
	public static void initChargeTypeAndCurrency(String msg) {
		// "4_50" sets gameRoleId to "4" and currency to 50; input without exactly two parts, such
		// as "4_50_1", keeps the old values, and a non-numeric second part throws after gameRoleId
		// is already set.
		if (msg != null && !"".equals(msg) && msg.contains("_")) {
			String[] roleIdAndChargeType = msg.split("_");
			if (roleIdAndChargeType != null && roleIdAndChargeType.length == 2) {
				if (LKUtils.ifdebug) {	
					LKUtils.out("DJPay.initChargetTypeAndCurrency()'s gameRoleId: " + roleIdAndChargeType[0]);
					LKUtils.out("DJPay.initChargetTypeAndCurrency()'s currency: " + roleIdAndChargeType[1]);
				}
				gameRoleId = roleIdAndChargeType[0];
				currency = Integer.parseInt(roleIdAndChargeType[1]);
			}
		} else if (LKUtils.ifdebug) {
			Log.e("DJPay", "DJPay.initChargetTypeAndCurrency()'s msg: " + msg);
		}
	}

	/**
	 * Form widgets read by the OK handler and showPay, so showPayView must set them first.
	 */
	Spinner countSpinner;
	EditText et_cardnum;
	EditText et_password;
	Hashtable<String, String> payInfoTable;

	/**
	 * Holds the spinner's labels in adapter order, with the select prompt at position 0, so a
	 * selected position indexes straight into this list.
	 */
	Vector<String> countList = new Vector<String>();

	/**
	 * Localized card names that showPay compares by equality to map a chosen label back to a card
	 * type constant.
	 */
	private String SZStr;
	private String YBLTStr;
	private String YBSZStr;
	private String YBZTStr;
	private String YBSDStr;
	private String YBJWStr;
	private String YBDSStr;

	@Override
	public void startPay(final PayForm activity, final String msg,
			Hashtable<String, String> payInfoTable) {

		// msg is logged and then forwarded as the game code on the SDK path or as chargeInfo on
		// the form path.
		LKUtils.out(msg);

		this.payInfoTable = payInfoTable;

		/**
		 * 是否使用当当提供的SDK来做充值
		 */
		if (PayForm.isDJSdkPay) 
			showSdkPayView(activity, msg);
		else 
			showPayView(activity, msg);
	}

	@Override
	public void finishPay(byte errorCode, String errorMsg) {
		PayForm.finishPay(errorCode, errorMsg);
	}

	/**
	 * 当当SDK专用，执行支付功能
	 */
	private void showSdkPayView(final PayForm activity, final String gamecode) {
		/**
		 * 充值金额
		 */
		String moneyStr = getPayInfoValue("price", payInfoTable);
		// A missing or non-numeric price makes parseFloat throw before any dialog opens; for
		// example, "6" gives 6.0.
		float money = Float.parseFloat(moneyStr);
		/**
		 * 道具名称
		 */
		String productName = getPayInfoValue("desc", payInfoTable);
		/**
		 * 扩展信息，形式为 “payid_gamecode”
		 */
		String extInfo = new StringBuilder(String.valueOf(getPayInfoValue("payid", payInfoTable))).append("_").append(gamecode).toString();
		// extInfo joins payid and gamecode, so "12" and "abc" give "12_abc"; success reports code
		// 2, and both SDK errors and connection errors report code 3 with the error's message.
		CallbackListener listener = new CallbackListener() {
			public void onPaymentSuccess(String orderNo) {
				finishPay((byte) 2, "支付成功");
			}
	
			public void onPaymentError(DownjoyError error, String orderNo) {
				error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				finishPay((byte) 3, errorMsg);
			}
	
			public void onError(Error error) {
				// 连接当当出错
				finishPay((byte) 3, error.getMessage());
			}
			
		};
		/**
		 * 用第三方当当SDK来支付
		 */
		LoginSdkDJ.downjoy.openPaymentDialog(activity, money, productName, extInfo, listener);
	}
	/**
	 * 当当游戏内部充值接口来支付。
	 * @param activity
	 * @param chargeInfo
	 */
	private void showPayView(final PayForm activity, final String chargeInfo) {
		activity.setContentView(getResId(activity, "pay_card_with_count","layout"));
		View msg = activity.findViewById(getResId(activity, "pay_Imsg", "id"));
		// An empty all_desc hides the info view, which otherwise opens the full description.
		if ("".equals(getPayInfoValue("all_desc", payInfoTable)))
			msg.setVisibility(View.INVISIBLE);

			TextView titleView = (TextView)activity.findViewById(getResId(activity, "pay_Ttitle","id"));
			if (LKUtils.ifdebug) {
				LKUtils.out("UCPay.payByUC() titleView's title: " + titleView.getText());
			}
			// The prompt goes first so that position 0 means no card has been chosen.
			countList.add(findString("pay_SELECT_CARD_NAME", activity));
			
			SZStr = findString("pay_dj_sz_card", activity);
			YBJWStr = findString("pay_dj_yb_jw_card", activity);
			YBSZStr = findString("pay_dj_yb_sz_card", activity);
			YBLTStr = findString("pay_dj_yb_lt_card", activity);
			YBSDStr = findString("pay_dj_yb_sd_card", activity);
			YBZTStr = findString("pay_dj_yb_zt_card", activity);
			// The YBDS name is loaded only when addYBDS is set, and only then can it be listed or
			// matched.
			if (addYBDS) 
				YBDSStr = findString("pay_dj_yb_ds_card", activity);
			
			/**
			 * 按面额列出可用的充值卡种类
			 */
			switch (currency) {
			// Only face values 5, 10, 30, 50, 100 and 500 add card types; for example, 50 lists
			// SZ, YBLT and YBZT, plus YBDS if addYBDS is set, while any other value leaves only
			// the prompt, so OK can only show the select toast.
			case 5:
				countList.add(YBZTStr);
				break;
			case 10:
				countList.add(SZStr);
				countList.add(YBSDStr);
				countList.add(YBZTStr);
				break;
			case 30:
				countList.add(SZStr);
				countList.add(YBSDStr);
				countList.add(YBLTStr);
				countList.add(YBZTStr);
				break;
			case 50:
				countList.add(SZStr);
				countList.add(YBLTStr);
				countList.add(YBZTStr);
				if (addYBDS)
					countList.add(YBDSStr);
				break;
			case 100:
				countList.add(SZStr);
				countList.add(YBSDStr);
				countList.add(YBLTStr);
				countList.add(YBZTStr);
				if (addYBDS)
					countList.add(YBDSStr);
				break;
			case 500:
				countList.add(SZStr);
				countList.add(YBLTStr);
				countList.add(YBZTStr);
				break;
			}

		/* 开始显示卡种类选择Spinner */
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, countList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		countSpinner = (Spinner) activity.findViewById(getResId(activity,"pay_count_selection", "id"));
		countSpinner.setAdapter(spinnerAdapter);
		countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {}
		    	public void onNothingSelected(AdapterView<?> arg0) {}
			});
		// Starts on the prompt, so the user must pick a card before OK passes the position check.
		countSpinner.setSelection(0);

		et_cardnum = (EditText) activity.findViewById(getResId(activity,"pay_cardnum", "id"));
		// The in1 and in2 entries replace the layout's hints only when they are non-empty.
		if (!"".equals(getPayInfoValue("in1", payInfoTable)))
			et_cardnum.setHint(getPayInfoValue("in1", payInfoTable));

		((TextView) activity.findViewById(getResId(activity, "pay_okMsg","id"))).setText(getPayInfoValue("okMsg", payInfoTable));
		((TextView) activity.findViewById(getResId(activity, "pay_msg", "id"))).setText(getPayInfoValue("msg", payInfoTable));
		// Hides the top area on any touch and returns false, so the field still receives the event
		// and takes focus.
		View.OnTouchListener ol = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				activity.findViewById(getResId(activity, "pay_top", "id")).setVisibility(View.GONE);
				return false;
			}
		};
		et_cardnum.setOnTouchListener(ol);

		et_password = (EditText) activity.findViewById(getResId(activity,"pay_password", "id"));
		et_password.setOnTouchListener(ol);
		if (!"".equals(getPayInfoValue("in2", payInfoTable)))
			et_password.setHint(getPayInfoValue("in2", payInfoTable));

		msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(activity, getPayInfoValue("all_desc", payInfoTable));
			}
		});

		Button payInfo_ok = (Button) activity.findViewById(getResId(activity,"pay_Bbtnok", "id"));
		payInfo_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both fields must be non-empty and a real card chosen; a non-empty secondMsg puts
				// a confirmation dialog before showPay.
				if (!"".equals(et_cardnum.getText().toString())
						&& !"".equals(et_password.getText().toString())) {
					if (countSpinner.getSelectedItemPosition() == 0) {
						Toast toast = Toast
								.makeText(
										activity,
										findString("pay_SELECT_CARD_NAME", activity),
										Toast.LENGTH_SHORT);
						// Shifts the toast by a vertical margin of 0.4 so it sits clear of the
						// input fields.
						toast.setMargin(0f, 0.4F);
						toast.show();
					} else {
						if (getPayInfoValue("secondMsg", payInfoTable).equals(""))
							showPay(activity);
						else
							// 充值二次确认框
							secondOK(activity);
					}
				} else {
					Toast toast = Toast.makeText(activity,
							findString("pay_NO_PWD_EMPTY", activity),
							Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.4F);
					toast.show();
				}
			}
		});

		// 如果点击取消就退出此次支付
		activity.findViewById(getResId(activity, "pay_Bbtnback", "id"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finishPay((byte) 0,
								LKUtils.findString("pay_USER_CANCEL", activity));
					}
				});
	}

	/**
	 * 显示警告信息的
	 * 
	 * @param activity
	 * @param msg
	 */
	private void showDialog(Activity activity, String msg) {
		// Builds a scrollable dialog with black text on white; its positive button only closes it.
		TextView textView = new TextView(activity);
		textView.setPadding(5, 5, 5, 5);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(0xFFFFFFFF);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.addView(textView);
		scrollView.setVerticalScrollBarEnabled(true);
		textView.setTextSize(21);
		textView.setText(msg);
		textView.setTextColor(0xFF000000);
		textView.setLineSpacing(0, 1.5f);

		new AlertDialog.Builder(activity)
				.setView(scrollView)
				.setPositiveButton(findString("pay_Ensure", activity),
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/** Do nothing */
							}
						}).show();
	}

	/**
	 * 二次用户确认支付方式时用
	 * 
	 * @param activity
	 */
	private void secondOK(final Activity activity) {
		// Confirming runs showPay; cancel has no listener and just closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(
						getPayInfoValue("secondMsg", payInfoTable) + "\n")
				.setPositiveButton(findString("pay_Ensure", activity),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showPay(activity);
							}
						}).setNegativeButton(findString("pay_Cancel", activity), null)
				.show();
	}

	/**
	 * 增加实时操作的提示效果
	 */
	private void showPay(Activity activity) {
		// The progress dialog is dismissed in finally, so each early return below also removes it.
		ProgressDialog pDialog = ProgressDialog.show(activity, findString("pay_plzWait", activity), findString("pay_conecting", activity));
		pDialog.setCanceledOnTouchOutside(true); // 点击外部可取消dialog。
		try {
			// Works because countList and the spinner adapter share the same order.
			String cardName = countList.get(countSpinner.getSelectedItemPosition()); // 获取当前spinner选择的卡的类型
			if (cardName == null || "".equals(cardName.trim()) // 如果用户没有选择卡类型
					|| cardName.equals(findString("pay_SELECT_CARD_NAME", activity))) { 
				showDialog(activity, findString("pay_SELECT_CARD_NAME", activity));
				return;
			}

			byte cardType; // 当当卡的种类
			
			// Both chains are the same except that YBDS is matched only when addYBDS is set; an
			// unmatched name returns without charging or reporting.
			if (addYBDS) {
				if (cardName.equals(SZStr)) 
					cardType = DJ_CARD_TYPE_SZ;
				else if (cardName.equals(YBJWStr))
					cardType = DJ_CARD_TYPE_YB_JW;
				else if (cardName.equals(YBSZStr))
					cardType = DJ_CARD_TYPE_YB_SZ;
				else if (cardName.equals(YBLTStr))
					cardType = DJ_CARD_TYPE_YB_LT;
				else if (cardName.equals(YBSDStr))
					cardType = DJ_CARD_TYPE_YB_SD;
				else if (cardName.equals(YBZTStr)) 
					cardType = DJ_CARD_TYPE_YB_ZT;
				else if (cardName.equals(YBDSStr))
					cardType = DJ_CARD_TYPE_YB_DS;
				else 
					return;
			} else {
				if (cardName.equals(SZStr)) 
					cardType = DJ_CARD_TYPE_SZ;
				else if (cardName.equals(YBJWStr))
					cardType = DJ_CARD_TYPE_YB_JW;
				else if (cardName.equals(YBSZStr))
					cardType = DJ_CARD_TYPE_YB_SZ;
				else if (cardName.equals(YBLTStr))
					cardType = DJ_CARD_TYPE_YB_LT;
				else if (cardName.equals(YBSDStr))
					cardType = DJ_CARD_TYPE_YB_SD;
				else if (cardName.equals(YBZTStr)) 
					cardType = DJ_CARD_TYPE_YB_ZT;
				else 
					return;
			}

			// A currency or role id that was never set leaves these at 0 or empty, and the charge
			// is silently skipped.
			int cardValue = currency; // 充值卡的面额
			if (cardValue == 0) 
				return;
			
			String argGameRoleId;
			if (gameRoleId != null && !"".equals(gameRoleId))
				argGameRoleId = gameRoleId;
			else
				return;
			/**
			 * 当前用户充值时的IP地址
			 */
			final String IP = PayForm.getLocalIpAddress();
			// The card type, face value, role id, local IP and pay id are passed with the card
			// fields to logicUCCharge, which performs the charge.
			String DJ_gamepayID = String.valueOf(LoginSdkDJ.DJ_GAME_PAY_ID);
			/**
			 * 使用当当接口来为游戏充值
			 */
			PayForm.logicUCCharge(et_cardnum, et_password, IP, argGameRoleId, cardType, cardValue, DJ_gamepayID, DJ_CHARGE_CARD);
		} catch (Exception e) {
			// Any exception is recorded in PayForm's static order id ("-1"), status (3) and error
			// message before being reported as a failure.
			LKUtils.out("DPay result:" + e.getMessage());
			PayForm.errorMsg = e.toString();
			PayForm.orderID = "-1";
			PayForm.status = 3;
			PayForm.finishPay(PayForm.status, PayForm.errorMsg);
		} finally {
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}
}
