/*
 * Takes a UC-channel payment from a parsed request string to one of three payment paths and
 * reports the outcome back through PayForm.finishPay. initChargetTypeAndCurrency must run before
 * startPay, because it fills the static role id, charge type and amount that every path reads.
 * startPay then routes on charge type "1", "2" or "3". Card charging builds an input screen whose
 * card list depends on the amount; the OK button on that screen leads, possibly through a
 * confirmation dialog, to showPay. "2" goes to showPay directly, and "3" hands the amount and
 * order id to the UC SDK and waits for its callback.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.Formatter;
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

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.lantenor.passport.LoginSdkUC;
import com.lantenor.tool.LKUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PayController for the UC channel; the static fields carry one request's values across calls,
 * while instance fields hold the card screen's widgets and card names between payByUC and showPay.
 */
public class UCPay extends PayController {

	//卡类型
	
	public static final byte UC_CARD_TYPE_CM = 1;//"中国移动"
	public static final byte UC_CARD_TYPE_CU = 2;//"联通"
	public static final byte UC_CARD_TYPE_CT = 3;
	public static final byte UC_CARD_TYPE_JW = 4;
	public static final byte UC_CARD_TYPE_SD = 5;
	public static final byte UC_CARD_TYPE_ZT = 6;
	public static final byte UC_CARD_TYPE_WM = 7;

	//充值类型
	public static final byte UC_CHARGE_CARD = 1;//充值卡
	/**
	 * The charge-type values 1 to 3 match the strings "1", "2" and "3" that isCardCharge,
	 * isWapCharge and isUCCharge compare against chargeType.
	 */
	public static final byte UC_CHARGE_WAP = 2;//Wap充值
	public static final byte UC_CHARGE_UC = 3;//UC充值
		
	/**
	 * Before initChargetTypeAndCurrency succeeds, chargeType is "1", so card charging is the
	 * default; currency 0 leaves the card list with only its prompt and makes showPay stop before
	 * submitting.
	 */
	private static String gameRoleId = "";
	private static String chargeType = "1";
	private static int currency = 0;
	
	/**
	 * Filled from string resources in payByUC; showPay turns the selected spinner text back into a
	 * card code by testing these in order, so the first equal string wins.
	 */
	private String cmStr;//中国移动
	private String cuStr;//联通
	private String ctStr;
	private String jwStr;
	private String sdStr;
	private String ztStr;
	private String wmStr;
	
	/**
	 * Backs the spinner position for position; index 0 always holds the "select card" prompt,
	 * which the OK button and showPay both treat as no selection.
	 */
	private Vector<String> countList = new Vector<String> ();
	private Spinner countSpinner;
	
	private EditText et_cardnum;
	private EditText et_password;
	private Hashtable<String, String> payInfoTable;
	
	/**
	 * Parses "roleId_chargeType_amount". For example, "1001_1_30" sets gameRoleId "1001",
	 * chargeType "1" and currency 30. Any split that does not give exactly three parts leaves all
	 * three fields unchanged. Integer.parseInt runs last, so a non-numeric amount throws after the
	 * first two fields are already set.
	 */
	public static void initChargetTypeAndCurrency(String msg) {
		//uc平台，业务auth中传递过来的数据为--角色id_充值类型_充值金额类型
		if (msg != null && !"".equals(msg) && msg.contains("_")) {
			String[] roleIdAndChargeType = msg.split("_");
			if (roleIdAndChargeType != null && roleIdAndChargeType.length == 3) {
				if(LKUtils.ifdebug) {
					Log.e("UCPay", "UCPay.initChargetTypeAndCurrency()'s gameRoleId: " + roleIdAndChargeType[0]);
					Log.e("UCPay", "UCPay.initChargetTypeAndCurrency()'s chargeType: " + roleIdAndChargeType[1]);
					Log.e("UCPay", "UCPay.initChargetTypeAndCurrency()'s currency: " + roleIdAndChargeType[2]);
				}
				//游戏角色ID
				gameRoleId = roleIdAndChargeType[0];
				//充值类型，卡、Wap充值
				chargeType = roleIdAndChargeType[1];
				//金额类型
				currency = Integer.parseInt(roleIdAndChargeType[2]);
			}
		} else {
			if (LKUtils.ifdebug)
				Log.e("UCPay", "UCPay.initChargetTypeAndCurrency()'s msg: " + msg);
		}
	}

	/**
	 * Keeps payInfoTable for later lookups and strips newlines from payid, so "A12\n" becomes
	 * "A12". Routing only happens when PayForm.op is non-blank; a chargeType outside "1" to "3"
	 * falls through all three branches without acting.
	 */
	@Override
	public void startPay(PayForm activity, String msg,
			Hashtable<String, String> payInfoTable) {
		// 传递进来的支付信息
		this.payInfoTable = payInfoTable;
		
 		String payid = getPayInfoValue("payid", payInfoTable);
		// 去掉支付编号中的换行符
		if (payid != null && payid.contains("\n")) {
			payid = payid.replace("\n", "");
		}
		if (LKUtils.ifdebug) {
			Log.e("UCPay", "UCPay.startPay()'s msg: " + msg
					+ ", PayForm.op: " + PayForm.op);
			Log.e("UCPay", "UCPay.startPay()'s payid: ["
					+ payid + "]");
		}
		// 判断是否传递支付编号
		if (PayForm.op == null || "".equals(PayForm.op.trim())) {
			// 没有
			if (LKUtils.ifdebug)
				Log.e("UCPay", "UCPay.startPay()'s msg: PayForm.op == null");
		} else {
			//uc分渠道支付
			if (isCardCharge()) {
				//实体卡充值
				payByUC(activity);
			} else if (isWapCharge()) {
				//wap充值
				showPay(activity);
			} else if (isUCCharge()) {
				//uc充值
				payByUCSdk(activity, payid);
			}
		}
	}

	@Override
	public void finishPay(byte errorCode, String errorMsg) {
		PayForm.finishPay(errorCode, errorMsg);
	}
	
	
	/**
	 * Builds the card-charge screen. The card names must be loaded before the switch, because the
	 * switch adds those strings to countList. Buttons on the screen lead either to showPay or to
	 * finishPay with code 0.
	 */
	private void payByUC(final PayForm activity) {
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.payByUC() Thread.name: " + Thread.currentThread().getName());
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.payByUC() has been called: id: " + getResId(activity, "pay_card_with_count", "layout"));
		activity.setContentView(getResId(activity, "pay_card_with_count", "layout"));
		final View msg = activity.findViewById(getResId(activity, "pay_Imsg", "id"));
		if ("".equals(getPayInfoValue("all_desc", payInfoTable)))
			msg.setVisibility(View.INVISIBLE);
		//标题栏
		TextView titleView = (TextView) activity.findViewById(getResId(activity, "pay_Ttitle", "id"));
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.payByUC() titleView's title: " + titleView.getText());
		//uc渠道的卡类型
		countList.add(findString("pay_SELECT_CARD_NAME", activity));
		cmStr = findString("pay_uc_cm_card", activity);
		cuStr = findString("pay_uc_cu_card", activity);
		ctStr = findString("pay_uc_ct_card", activity);
		jwStr = findString("pay_uc_jw_card", activity);
		sdStr = findString("pay_uc_sd_card", activity);
		ztStr = findString("pay_uc_zt_card", activity);
		wmStr = findString("pay_uc_wm_card", activity);
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.payByUC() titleView's cmStr: " + cmStr 
				+ ", cuStr: " + cuStr + ", wmStr: " + wmStr);
		//按充值金额列出可用的卡类型
		switch (currency) {
		// Each amount offers its own subset of cards. For example, currency 15 gives [prompt,
		// wmStr], and currency 5 gives [prompt, jwStr, sdStr, ztStr]; an amount with no case
		// leaves only the prompt.
		case 5:
			countList.add(jwStr);
			countList.add(sdStr);
			countList.add(ztStr);
			break;
		case 10:
			countList.add(cmStr);
			countList.add(jwStr);
			countList.add(sdStr);
			countList.add(ztStr);
			break;
		case 15:
			countList.add(wmStr);
			break;
		case 30:
			countList.add(cmStr);
			countList.add(cuStr);
			countList.add(jwStr);
			countList.add(sdStr);
			countList.add(ztStr);
			countList.add(wmStr);
			break;
		case 50:
			countList.add(cmStr);
			countList.add(cuStr);
			countList.add(ctStr);
			countList.add(jwStr);
			countList.add(ztStr);
			countList.add(wmStr);
			break;
		case 100:
			countList.add(cmStr);
			countList.add(cuStr);
			countList.add(ctStr);
			countList.add(jwStr);
			countList.add(sdStr);
			countList.add(ztStr);
			countList.add(wmStr);
			break;
		case 500:
			countList.add(cmStr);
			countList.add(cuStr);
			countList.add(ztStr);
			break;
		default:
			break;
		}
		//Spinner选择控件，员数组
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, countList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countSpinner = (Spinner) activity.findViewById(getResId(activity, "pay_count_selection", "id"));
		countSpinner.setAdapter(spinnerAdapter);
		//监听
		countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View v,
							int arg2, long arg3) {
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// Starts on the prompt entry at index 0, so the user must pick a card before the OK button
		// goes further.
		countSpinner.setSelection(0);
		//卡编号栏
		et_cardnum = (EditText) activity.findViewById(getResId(activity, "pay_cardnum", "id"));
		if(!"".equals(getPayInfoValue("in1", payInfoTable)))
			et_cardnum.setHint(getPayInfoValue("in1", payInfoTable));
		//填写密码栏
		((TextView) activity.findViewById(getResId(activity, "pay_okMsg", "id"))).setText(getPayInfoValue("okMsg", payInfoTable));
		//提示栏
		((TextView) activity.findViewById(getResId(activity, "pay_msg", "id"))).setText(getPayInfoValue("msg", payInfoTable));
		//触屏监听
		View.OnTouchListener ol = new View.OnTouchListener() {
			// Hides the pay_top view on the first touch of either input field; returning false
			// lets the EditText still handle the touch for focus and the keyboard.
			@Override
			public boolean onTouch(View v, MotionEvent event) {// 隐藏标题栏
				activity.findViewById(getResId(activity, "pay_top", "id"))
						.setVisibility(View.GONE);
				return false;
			}
		};
		et_cardnum.setOnTouchListener(ol);
		//密码编辑栏
		et_password = (EditText) activity.findViewById(getResId(activity, "pay_password", "id"));
		et_password.setOnTouchListener(ol);
		if(!"".equals(getPayInfoValue("in2", payInfoTable)))
			et_password.setHint(getPayInfoValue("in2", payInfoTable));
		//点击提示栏
		msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(activity, getPayInfoValue("all_desc", payInfoTable));
			}
		});

		//确定键
		Button payInfo_ok = (Button) activity.findViewById(getResId(activity, "pay_Bbtnok", "id"));
		// Checks run in order: both fields must be non-empty, then a real card must be chosen.
		// After that, a non-empty secondMsg adds a confirmation dialog in front of showPay.
		payInfo_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("".equals(et_cardnum.getText().toString())
						|| "".equals(et_password.getText().toString())) {
					//编辑框没有填写完整，提示
					Toast toast = Toast.makeText(activity, findString("pay_NO_PWD_EMPTY", activity), Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.4f);
					toast.show();
					return;
				}
				//选择卡类型为第一项，提示
				if (countSpinner.getSelectedItemPosition() == 0) {
					Toast toast = Toast.makeText(activity, findString("pay_SELECT_CARD_NAME", activity), Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.4f);
					toast.show();
				} else {

					if (getPayInfoValue("secondMsg", payInfoTable).equals("")) {
						showPay(activity);
					} else {
						secondOK(activity);
					}
				}
			}
		});
		//返回键
		activity.findViewById(getResId(activity, "pay_Bbtnback", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Leaving the card screen reports code 0 with the cancel text from
						// resources.
						finishPay((byte) 0, LKUtils.findString("pay_USER_CANCEL", activity));
					}
				});
	}
	
	/**
	 *	UC支付
	 * @param activity
	 * @param lantenorOrderId 支付的orderId
	 */
	private void payByUCSdk(Activity activity, String lantenorOrderId) {
		// The amount sent to the SDK is currency used directly as yuan, and the custom info
		// carries the caller's order id so it comes back with the payment result.
		PaymentInfo pInfo = new PaymentInfo();
		//true - 允许连续充值
		pInfo.setAllowContinuousPay(false);
		//可以设置游戏厂商自定义的字段信息，当游戏充值返回的时候，返回给游戏服务器。此处传入支付的orderId
		pInfo.setCustomInfo(lantenorOrderId);
		//设置UC的服务器Id
		pInfo.setServerId(LoginSdkUC.UC_SERVER_ID);
		//单位：元  --这里将充值的金额类型--currency--作为实际的元数
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.payByUCSdk()'s setAmount: " + currency);
		pInfo.setAmount(currency);
		
		//调用UC支付sdk
		try {
			// The callback reports success with code 2 only when statudcode is 0 and orderInfo is
			// non-null; -500 reports cancel with code 0. Every other status code ends without any
			// finishPay call.
			UCGameSDK.defaultSDK().pay(activity.getApplicationContext(), pInfo, new UCCallbackListener<OrderInfo>() {
				//统一回调的方法接口
				@Override
				public void callback(int statudcode, OrderInfo orderInfo) {
					if(LKUtils.ifdebug) {
						LKUtils.out("UCPay.payByUCSdk()'s statudcode: " + statudcode);
						LKUtils.out("---------------------------------------");
					}
				    //支付页面框，如果用户点击了充值按钮，无论是否充值成功，都会回调该方法，失败时，该回调方法中orderInfo的值为null
				    if(statudcode == 0 && orderInfo != null) {
				    	//order id属性
				        String ordered = orderInfo.getOrderId();
				        //order 本次交易金额，单位：元
				        float amount = orderInfo.getOrderAmount();
				        //order 支付方式，详见“创建订单”的 setPayType 描述
				        int payType = orderInfo.getPayType();
				        //order 支付方式文字描述
				        String payTypeName = orderInfo.getPayTypeName();
				        if(LKUtils.ifdebug) {
				        	LKUtils.out("ordered==>" + ordered + " amount-->" + amount + " payType-->" + payType + " payTypeName-->" + payTypeName);
				        }
				        //支付成功的回调，由平台发货
				        finishPay((byte) 2, (new StringBuilder("购买成功，订单号[").append(ordered).append("]，充值类型：").append(payTypeName)).toString());
				    }
				    if(statudcode == -500) {
				    	//取消充值 
				    	finishPay((byte) 0, "");
				    }
				}
			});
		} catch (UCCallbackListenerNullException e) {
			// When the SDK rejects the listener, the exception is only logged and no finishPay is
			// reported.
			if(LKUtils.ifdebug) LKUtils.out("UCPay's payByUCSdk():UCCallbackListenerNullException " +e.toString());
		}
	}

	/**
	 * Shows msg as large black text in a white scrollable view, with a single confirm button whose
	 * handler does nothing beyond the dialog closing.
	 */
	public static void showDialog(final Activity activity, final String msg) {
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.showDialog() has been called's");
		TextView textView = new TextView(activity);
		textView.setPadding(5, 5, 5, 5);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.addView(textView);
		scrollView.setVerticalScrollBarEnabled(true);// 设置启用垂直的滚动条。
		textView.setTextSize(21);
		textView.setText(msg);
		textView.setTextColor(Color.BLACK);
		textView.setLineSpacing(0, 1.5f);
		new AlertDialog.Builder(activity).setView(scrollView)
				.setPositiveButton(findString("pay_Ensure", activity), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	
	/**
	 * Same dialog as the two-argument version, but the caller's listener handles the confirm
	 * button.
	 */
	public static void showDialog(final Activity activity, final String msg, DialogInterface.OnClickListener listener) {
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.showDialog() has been called's msg: [" + msg + "]");
		TextView textView = new TextView(activity);
		textView.setPadding(5, 5, 5, 5);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.addView(textView);
		scrollView.setVerticalScrollBarEnabled(true);// 设置启用垂直的滚动条。
		textView.setTextSize(21);
		textView.setText(msg);
		textView.setTextColor(Color.BLACK);
		textView.setLineSpacing(0, 1.5f);
		new AlertDialog.Builder(activity).setView(scrollView)
				.setPositiveButton(findString("pay_Ensure", activity), listener)
				.show();
	}

	/**
	 * Returns the role id from the last three-part request string, or "" if none has been parsed.
	 */
	public static String getGameRoleId() {
		return gameRoleId;
	}
	
	/**
	 * Asks the user to confirm with the secondMsg text. Only the positive button continues to
	 * showPay; the negative button has a null listener, so it just closes and the card screen
	 * stays.
	 */
	private void secondOK(final Activity activity) {
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.secondOK() has been called's");
		new AlertDialog.Builder(activity).setMessage(
				getPayInfoValue("secondMsg", payInfoTable) + "\n").setPositiveButton(
				findString("pay_Ensure", activity),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showPay(activity);
					}
				}).setNegativeButton(findString("pay_Cancel", activity), null)
				.show();
	}	
 
	/**
	 * A progress dialog appears first, and the finally block dismisses it on every exit, including
	 * the early returns below.
	 */
	private void showPay(final Activity activity) {
		if (LKUtils.ifdebug) Log.e("UCPay", "UCPay.showPay() has been called");
		
		final ProgressDialog pDialog = ProgressDialog.show(activity, findString("pay_plzWait", activity),
				findString("pay_conecting", activity));
		pDialog.setCanceledOnTouchOutside(true);
		try {
			String cardTypeStr = null;
			// 1 is only a starting value; on the card path each branch either replaces it or
			// returns.
			byte cardType = 1;
			//卡充值
			if (isCardCharge()) {
				//取得当前选择的卡
				int selectedItemPosition = countSpinner.getSelectedItemPosition();
				//得到卡名称
				cardTypeStr = countList.get(selectedItemPosition);
				// Rejects the prompt entry or blank text with a dialog rather than submitting.
				if (cardTypeStr == null || "".equals(cardTypeStr.trim())
						|| cardTypeStr.equals(findString("pay_SELECT_CARD_NAME", activity))) {
					//没有选择卡类型，给出提示
					showDialog(activity, findString("pay_SELECT_CARD_NAME", activity));
					return;
				}
				
				// Maps the selected name back to codes 1 to 7 by comparing it with the strings
				// loaded in payByUC.
				if(cardTypeStr.equals(cmStr)) {
					//移动卡
					cardType = UC_CARD_TYPE_CM;
				} else if(cardTypeStr.equals(cuStr)) {
					//联通卡
					cardType = UC_CARD_TYPE_CU;
				} else if(cardTypeStr.equals(ctStr)) {
					cardType = UC_CARD_TYPE_CT;
				} else if(cardTypeStr.equals(jwStr)) {
					cardType = UC_CARD_TYPE_JW;
				} else if(cardTypeStr.equals(sdStr)) {
					cardType = UC_CARD_TYPE_SD;
				} else if(cardTypeStr.equals(ztStr)) {
					cardType = UC_CARD_TYPE_ZT;
				} else if(cardTypeStr.equals(wmStr)) {
					cardType = UC_CARD_TYPE_WM;
				} else {
					// This return, and the zero-amount and empty-role-id returns below, end
					// without calling finishPay; only the progress dialog is closed.
					return;
				}
				//充值金额，单位--元，--通过auth接口传递过来的
				int cardValue = currency;
				
				//充值金额为0
				if(cardValue == 0) {
					return;
				}
				//游戏角色id为空，错误！！
				if(gameRoleId == null || "".equals(gameRoleId)) {
					return;
				}
				
				// Submits the two input fields, the first non-loopback IPv4 address (null if none
				// is found), the role id, the card code, the amount in yuan, the game id as text,
				// and byte 1.
				PayForm.logicUCCharge(et_cardnum, et_password, getLocalIpAddress(), gameRoleId, cardType, cardValue, 
							"" + LoginSdkUC.UC_GAME_ID, (byte)1);
			} else if (isWapCharge()) {
				//wap充值，调用wap充值接口
				PayForm.logicUCCharge();
			}
		} catch (Exception e) {
			if (LKUtils.ifdebug) {
				Log.e("UCPay", "UCPay result:" + e.getMessage());
				LKUtils.out(e);
				Log.e("UCPay", "----" + e);
			}
			// Any exception on either path is reported as status 3, with orderID "-1" and the
			// exception text as the message.
			PayForm.errorMsg = e.toString();
			PayForm.orderID = "-1";
			PayForm.status = 3;
			//通知--由派发类进行回调--通知给平台服务器
			PayForm.finishPay(PayForm.status, PayForm.errorMsg);
			return;
		} finally {
			// Runs after the try block returns, after an early return, and after the catch block
			// reports failure, so the progress dialog never stays on screen.
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}
	
	/**
	 * 得到本机第一个非回环地址的ip
	 */
	public static String getLocalIpAddress() {
		// Walks the interfaces, and the addresses within each, in the order NetworkInterface
		// returns them; in debug mode it logs every address it checks.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(LKUtils.ifdebug) {
						final String ipAddr = inetAddress.getHostAddress().toString();
						LKUtils.out("UCPay.getLocalIpAddress()'s ipAddr: [" + ipAddr + "]");
					}
                    // Returns the first non-loopback IPv4 address in interface order. The method
                    // returns null when there is none or when a SocketException occurs.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                    	String ip = inetAddress.getHostAddress();
                        if(LKUtils.ifdebug) LKUtils.out("***** IP="+ ip);
						return ip;
                    }
				}
			}
			if(LKUtils.ifdebug) LKUtils.out("UCPay.getLocalIpAddress()'s ------------------------------");
		} catch (SocketException ex) {
			if(LKUtils.ifdebug) Log.e("UCPay", "WifiPreference IpAddress" + ex.toString());
			return null;
		}
		return null;
		
	}

	/**
	 * 充值类型是卡充值吗？
	 * @return 真，是卡充值类型
	 */
	public static boolean isCardCharge() {
		// Compares the string value, so "1" matches but " 1" does not; isWapCharge and isUCCharge
		// follow the same rule for "2" and "3".
		return chargeType != null && "1".equals(chargeType);
	}
	
	/**
	 * wap充值
	 * @return 真，是wap充值类型
	 */
	public static boolean isWapCharge() {
		return chargeType != null && "2".equals(chargeType);
	}
	
	/**
	 * UC充值
	 * @return 真，是UC充值类型
	 */
	public static boolean isUCCharge() {
		return chargeType != null && "3".equals(chargeType);
	}
	
}
