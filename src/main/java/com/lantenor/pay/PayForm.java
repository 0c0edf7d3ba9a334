/*
 * Runs a server-driven payment flow inside an activity and exposes it to the host game through
 * static methods. launchPay records the game, operator and role arguments, starts this activity
 * and, if it is not running, PayService. onCreate registers one PayController per payway key, then
 * initCharge asks the server for a result code plus key/value pay info, and jumpPage turns that
 * code into a controller call or an immediate finish. Every piece of state is static and shared
 * with the controllers: payInfoTable, status, orderID and errorMsg. finishPay records the outcome
 * and closes the activity, and the host reads it back through chargeInfo or getResultCode. The
 * rest of the class builds card-charge requests, sends HTTP requests and uploads the installed-app
 * list.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenor.passport.LoginSdk;
import com.lantenor.passport.LoginSdkDJ;
import com.lantenor.passport.LoginSdkQQ;
import com.lantenor.passport.LoginSdkUC;
import com.lantenor.tool.LKBase64;
import com.lantenor.tool.LKUtils;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several static helpers (finishPay, getInfo, doCharge, doChargeUC, doChargeCNCT) use instance, so
 * onCreate must have run before any of them is called.
 */
public class PayForm extends Activity {
	/**
	 * Holds the server code that logicGetInfo received, so the OK button in gotoMsg can route to
	 * the same payway later; jumpPage also overwrites it for codes 3 and 4.
	 */
	private int chargeCode = 0;

	/**
	 * Size of the shared read buffer that sendHttpRequest fills in chunks of at most this many
	 * bytes.
	 */
	private static final int BUFFER_SIZE = 250;

	/**
	 * Time of the last gotoMsg call; it starts at 0, so the first gotoMsg compares showTime
	 * against the whole epoch time.
	 */
	private long startTime = 0;

	/**
	 * Package whose resources hold the pay_sms layout and the ids and strings that gotoMsg looks
	 * up by name.
	 */
	static String clientPackage;

	/**
	 * These four card-charge codes make logicSZCharge restart the shenzhou payway instead of
	 * ending with an error.
	 */
	private static final int ERROR_SZF1 = -425;
	private static final int ERROR_SZF2 = -417;
	private static final int ERROR_SZF3 = -422;
	private static final int ERROR_SZF4 = -415;
	public static String phoneNum = "";

	/** 角色信息 */
	private static String roleInfo = "";
	public static String op = "";

	private static String gameid = "";
	public static String cp = "";
	public static String version = "";
	public static String ua = "";

	/** 支付信息 */
	private static Hashtable<String, String> payInfoTable = new Hashtable<String, String>();
	private static String userName = "";
	private static String password = "";
	public static boolean isProxy = false;
	private static String userKey = "";
	/**
	 * Base URL for the pay-info and charge requests; a system property can override it, and
	 * setUser can replace it at run time.
	 */
	private static String SERVER_URL = System.getProperty("lantenor.pay.url", "http://203.0.113.10:8081/gs/");
	private static final String URL_GET_INFO = "og.do";

	/**
	 * Holds the server payid while paying; after a failure it holds the error code as text (for
	 * example "-5"), and logicSZCharge replaces it with the returned order number on success.
	 */
	public static String orderID = "";
	public static int orderInt = 0;
	public static String errorMsg = "";
	/**
	 * Outcome flag polled by the host: STATUS_NONE, then STATUS_PAYING while a controller works,
	 * then STATUS_SUCCESS or STATUS_ERROR set through finishPay.
	 */
	public static byte status = 0;
	public static final byte STATUS_NONE = 0;
	public static final byte STATUS_PAYING = 1;
	public static final byte STATUS_SUCCESS = 2;
	public static final byte STATUS_ERROR = 3;
	/**
	 * When onResume sees this status, it restarts the umpnew payway with the payid already in
	 * payInfoTable.
	 */
	public static final byte STATUS_UMP_REPAY = 4;

	public static String HUAWEI_NOTIFY_URL = "http://203.0.113.10:8081/pay/huaweiNotify.do";
	
	public static PayForm instance;
	private static Handler screen_Handler;
	/**
	 * Maps each payway key constant to its controller; startPay looks controllers up here, and
	 * initPayConf refills the map on every onCreate, replacing earlier instances.
	 */
	private static final Map<String, PayController> billMap = new HashMap<String, PayController>();

	public static String gameID;

	/**
	 * Raw extra argument from launchPay; it is sent as d1 through roleInfo and handed to the ucpay
	 * and dpay controllers and to LoginSdkQQ.
	 */
	private static String funstr;

	public static final String alipay = "alipay";
	public static final String ump = "ump";
	public static final String umpnew = "umpnew";
	public static final String shenzhou = "shenzhou";
	public static final String waps = "waps";
	public static final String tapjoy = "tapjoy";
	public static final String googlebill = "googlebill";
	public static final String huaweipay = "huaweipay";
	public static final String juzi = "juzi";
	public static final String nd91pay = "91pay";
	public static final String ucpay = "ucpay";
	public static final String dpay = "dpay";
	private static boolean isUCPay = false;
	private static boolean isDJPay = false;
	public static boolean isDJSdkPay = false;

	private static boolean isCUOrCTPay = false;
	private static boolean isCUPay = false;
	private static boolean isCTPay = false;
	/**
	 * Amount parsed from the part of funstr after "_" for the two operator groups; doChargeCNCT
	 * sends it as goodsType.
	 */
	private static int CUOrCTCurrency = 0;
	
	public static String productIdStr = "";
	
	public static final String mipay = "mipay";
	private static final String URL_GET_INFO_CHINAUNICOM = "spdltcharge.do";
	private static final String URL_GET_INFO_CHINATELECOM = "spddxcharge.do";
	public static final String iappay = "iappay";
	public static final int IAPPAY_PAYMENT_ACTIVITY = 43;
	public static final int HUAWEIPAY_PAYMENT_ACTIVITY = 44;

	public static final String mmpay = "mmpay";
	
	/**
	 * The activity is full screen without a title. instance and screen_Handler must be set before
	 * initCharge, because getInfo and the posted UI work depend on them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		screen_Handler = new Handler(instance.getMainLooper());

		// Closes the "please wait" dialog that launchPay showed on the caller's activity now that
		// this activity is on screen.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		waitLogo();
		// gameID, op and funstr were set by launchPay before this activity started; initCharge
		// runs the server query from inside onCreate.
		instance.initCharge(gameID,op, funstr);

	}

	/**
	 * Runs each time the activity comes back to the front, for example on return from an external
	 * payment screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LKUtils.out("PayForm is on resume!");
		// Only the umpnew payway is resumed, and only when the payid is not empty.
		if (status == STATUS_UMP_REPAY) {
			orderID = getPayInfoValue("payid", payInfoTable);
			if (orderID != null && !orderID.equals("")) {
				startPay(this, umpnew, orderID);
			}
		}
	}

	/**
	 * Despite its name, this only registers the payment controllers.
	 */
	private void waitLogo() {
		this.initPayConf(instance);
		LKUtils.out("init payway OK!");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each key constant gets a fresh controller, so state left in a controller from an earlier
	 * launch is dropped once onCreate runs again.
	 */
	private void initPayConf(Context c) {
		/** 谷歌支付 */
		GoogleBillPay gbp = new GoogleBillPay();
		billMap.put(googlebill, gbp);

		/** 91支付 */
		ND91Pay nd91pay = new ND91Pay();
		billMap.put(PayForm.nd91pay, nd91pay);

		/** ump支付 */
		UmpPay ump = new UmpPay();
		billMap.put(PayForm.ump, ump);

		/** 支付宝 */
		AliPay ap = new AliPay();
		billMap.put(alipay, ap);
		/** 深州支付 */
		ShenzhouPay sp = new ShenzhouPay();
		billMap.put(shenzhou, sp);

		/** waps支付 */
		WapsPay wap = new WapsPay();
		billMap.put(waps, wap);

		/** tapjoy **/
		TapjoyPay tapjoy = new TapjoyPay();
		billMap.put(PayForm.tapjoy, tapjoy);

		/** 华为支付 */
		HuaweiPay hp = new HuaweiPay();
		billMap.put(huaweipay, hp);

		/** 桔子支付 */
		JuziPay juzi = new JuziPay();
		billMap.put(PayForm.juzi, juzi);

		/** umpnew支付 */
		UmpnewPay ump2 = new UmpnewPay();
		billMap.put(umpnew, ump2);

		/** UC支付 */
		UCPay ucwebPay = new UCPay();
		billMap.put(ucpay, ucwebPay);

		/** dwebPay支付 */
		DPay dwebPay = new DPay();
		billMap.put(dpay, dwebPay);

		/** mipay 小米支付 */
		MIPay mipay=new MIPay();
		billMap.put(PayForm.mipay, mipay);

		MMPay mmpay=new MMPay();
		billMap.put(PayForm.mmpay, mmpay);
		
	}

	public static void finishGoogleBillPay(){
		finishGoogleBillPay("");
	}

	/**
	 * Does nothing if initPayConf has not run yet, because no googlebill controller is registered
	 * until then.
	 */
	public static void finishGoogleBillPay(String meg) {
		PayController googlebill = billMap.get(PayForm.googlebill);
		if (googlebill != null) {
			googlebill.finishPay(PayForm.STATUS_NONE,meg);
		}
	}

	/**
	 * Works only when payid holds a decimal number after trimming; any other text makes
	 * Long.valueOf throw a NumberFormatException, which the JSONException catch does not handle.
	 */
	public static String generateGoogleOrder() {
		String payidStr = getPayInfoValue("payid", payInfoTable);
		if(payidStr!=null && !"".equals(payidStr.trim()) && !"".equals(payidStr.replace("\n","").trim())){
			payidStr.replace("\n","");
			long orderId=Long.valueOf(payidStr.trim());
			JSONObject jObject=new JSONObject();
			try {
				jObject.putOpt("nonce",orderId);
				JSONArray jArrReceipts=new JSONArray();
				JSONObject jObjectOrders=new JSONObject();
				jObjectOrders.put("notificationId","-1111111111111111111");
				jObjectOrders.put("orderId", "1299S9763169054705758.1331401620514589");
			} catch (JSONException e) {
				if (LKUtils.ifdebug) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * An unknown payway key ends the flow through finishPay with STATUS_ERROR and the "no payment
	 * path" message.
	 */
	protected static void startPay(PayForm activity, String payWay, String msg) {
		PayController controller = billMap.get(payWay);
		if (controller == null) {
			PayForm.finishPay(PayForm.STATUS_ERROR, "没有任何支付路径");
		} else {
			controller.startPay(activity, msg, payInfoTable);
		}
	}

	public static void setUser(String _userName, String _password,
			boolean normalProxy) {
		setUser(_userName, _password, normalProxy, null);
	}

	/**
	 * Credentials are sent as lid and pwd in every getInfo request. A non-empty url replaces
	 * SERVER_URL and also rebuilds the notify URL.
	 */
	public static void setUser(String _userName, String _password,
			boolean normalProxy, String url) {
		userName = _userName;
		password = _password;
		if (url != null && !"".equals(url)) {
			SERVER_URL = url;
			// Keeps the part of url before "/gs/" and appends the part of the current notify URL
			// after "8081", which is "/pay/huaweiNotify.do" at first. split("8081")[1] needs the
			// current notify URL to still contain "8081", or index 1 is out of range.
			HUAWEI_NOTIFY_URL = url.split("/gs/")[0] + HUAWEI_NOTIFY_URL.split("8081")[1];
		}
		isProxy = normalProxy;
	}

	/**
	 * Sets the key that getInfo sends as "key". logicGetInfo overwrites it with the server's "key"
	 * value after each query.
	 */
	public static void setUser(String _key, boolean normalProxy, String _url) {
		if (_url != null && !"".equals(_url)) {
			SERVER_URL = _url;
		}
		userKey = _key;
	}

	public static void isUCPay(boolean isUC) {
		isUCPay = isUC;
	}

	public static void isDLSdkPay(boolean isDJSdk) {
		isDJSdkPay = isDJSdk;
	}

	public static void isDJPay(boolean isDJ) {
		isDJPay = isDJ;
	}
	
	/**
	 * Also sets DPay.addYBDS, which this overload passes on to the dpay controller.
	 */
	public static void isDJPay(boolean isDJ,boolean addYBDS) {
		isDJPay = isDJ;
		DPay.addYBDS=addYBDS;
	}
	
	public static void isCUOrCTPay(boolean isCUOrCT) {
		isCUOrCTPay = isCUOrCT;
	}

	/**
	 * A null or blank id is ignored, so the previous productIdStr stays.
	 */
	public static void setProductId(String productId) {
		if(productId != null && !"".equals(productId.trim())){
			productIdStr=productId;
		}
	}
	
	/**
	 * Call this from the game's activity on the main thread. The statics it sets after
	 * startActivity are in place before onCreate runs, because the new activity is created only
	 * after the current main-thread work finishes.
	 */
	public static void launchPay(Activity yourActivity, String _gameID,
			String _op, String _funstr) {
		// This dialog stays up until onCreate dismisses it or getPackageName fails.
		waitingDialog = ProgressDialog.show(yourActivity, "", "请稍候...");
		LKUtils.initTools(yourActivity);
		try {
			PayForm.clientPackage = yourActivity.getPackageName();
		} catch (Exception e) {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
				waitingDialog = null;
			}
			if (LKUtils.ifdebug) {
				LKUtils.out(e);
			} 
			Toast.makeText(yourActivity, "sample pay init Error....", 1);
		}
		
		if (LKUtils.ifdebug) 
			Log.e("PayForm", "init ok......");
		
		// status and errorMsg are reset here, so polling through chargeInfo during startup returns
		// "" until a controller or finishPay sets them.
		Intent i = new Intent(yourActivity, PayForm.class);
		yourActivity.startActivity(i);
		status = PayForm.STATUS_NONE;
		errorMsg = "";
		PayForm.gameID = _gameID;
		PayForm.op = _op;
		PayForm.funstr = _funstr;
		// The ucpay and dpay controllers parse funstr for charge type and currency before getInfo
		// builds its request, which depends on those values.
		if (isUCPay) {
			UCPay.initChargetTypeAndCurrency(funstr);
		} else if (isDJPay) {
			DPay.initChargeTypeAndCurrency(funstr);
		}
		// For the two operator groups, funstr must look like "role_currency" with exactly one "_".
		// For example, "1001_60" sets CUOrCTCurrency to 60. A non-numeric currency throws a
		// NumberFormatException out of launchPay.
		if (isChinaUnicomOP() || isChinaTelecomOP()) {
			isCUPay = isChinaUnicomOP();
			isCTPay = isChinaTelecomOP();
			if (funstr != null && !"".equals(funstr.trim())
					&& funstr.contains("_")) {
				String[] roleIdAndCurrency = funstr.split("_");
				if (roleIdAndCurrency != null && roleIdAndCurrency.length == 2) {
					if (LKUtils.ifdebug) {
						Log.e("PayForm", "launchPay()'s gameRoleId: "
								+ roleIdAndCurrency[0]);
						Log.e("PayForm",
								"launchPay()'s currency: "
										+ roleIdAndCurrency[1]);
					}
					CUOrCTCurrency = Integer.parseInt(roleIdAndCurrency[1]);
				}
			}
		} else {
			isCUPay = false;
			isCTPay = false;
		}
		// Only the first 50 running services are checked, so PayService may be started again if it
		// is not among them.
		if (!PayForm.isServiceRun(yourActivity)) {
			LKUtils.out("service not start yet");
			yourActivity.startService(new Intent(yourActivity,
					PayService.class));
		}
	}

	/**
	 * Returns "" instead of null for a missing key, so callers can call equals or trim without a
	 * null check. A Hashtable cannot hold null values.
	 */
	private static String getPayInfoValue(String key, Hashtable<String, String> table) {
		Object obj = table.get(key);
		if (obj == null) {
			obj = "";
		} else {
			obj = (String) obj;
		}
		return (String) obj;
	}

	/**
	 * Matches on the fully qualified class name of PayService among at most 50 running services.
	 */
	private static boolean isServiceRun(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(50)) {
			if (service.service.getClassName().equals(
					"com.lantenor.pay.PayService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Refreshes cp, ua and version before the query, because getInfo sends them. The query is
	 * skipped while status is STATUS_PAYING, so a payment in progress keeps its payInfoTable.
	 */
	private void initCharge(String _gameID, String _op, String _roleInfo) {
		PayForm.getProperty();
		PayForm.gameid = _gameID;
		PayForm.roleInfo = _roleInfo;
		orderID = "";
		errorMsg = "";
		PayForm.op = _op;
		if (status != STATUS_PAYING) {
			logicGetInfo();
		}
	}

	/**
	 * Static so that launchPay, a static method called before this activity exists, can hand the
	 * dialog to onCreate.
	 */
	private static ProgressDialog waitingDialog;

	/**
	 * Initialises LKUtils first, because getProperty reads LKUtils.context and would otherwise
	 * fail inside its catch and leave cp as "0".
	 */
	public static String getCp(Context context) {
		if (LKUtils.context == null) {
			LKUtils.initTools(context);
		}
		PayForm.getProperty();
		return cp;
	}

	/**
	 * cp comes first from a "cpid" main attribute in the APK manifest, then from the SHA1-Digest
	 * of a manifest entry named "cpid". Failing both, LoginSdk.cpid is used, and "0" if that is
	 * empty too. A missing context is caught by the catch blocks.
	 */
	public static void getProperty() {
		try {
			ApplicationInfo app = LKUtils.context.getApplicationInfo();
			String sourcePath = app.sourceDir;
			JarFile jar = new JarFile(sourcePath);
			Manifest mf = jar.getManifest();
			cp = mf.getMainAttributes().getValue("cpid");
			if (cp == null || "".equals(cp)) {
				Map<String, Attributes> map = mf.getEntries();
				if (map.containsKey("cpid")) {
					// The entry-level fallback uses the digest attribute of an entry named "cpid"
					// as the id.
					cp = map.get("cpid").getValue("SHA1-Digest");
				}
			}
		} catch (Exception e) {
			LKUtils.out(e);
		}

		// "0" counts as unset here, so a manifest value of "0" still gives way to LoginSdk.cpid.
		if (cp == null || cp.length() == 0 || "0".equals(cp)) {
			cp = LoginSdk.cpid;
		}

		if (null == cp || cp.length() == 0) {
			cp = "0";
		} else {
			cp = cp.trim();
		}

		// ua is the device model; getInfo strips its spaces before encoding it.
		ua = android.os.Build.MODEL;
		try {
			if (LKUtils.context != null) {
				PackageManager manager = LKUtils.context.getPackageManager();
				String pakageName = LKUtils.context.getPackageName();
				version = manager.getPackageInfo(pakageName, 0).versionName;
			}
		} catch (Exception ex) {
			LKUtils.out("data.java 80" + ex);
		}
		// versionName may be null when the manifest does not declare one, so "1" is sent instead.
		if (version == null) {
			version = "1";
		} else {
			version = version.trim();
		}

	}

	/**
	 * Replaces payInfoTable so that values from an earlier query cannot leak into this one.
	 */
	private void logicGetInfo() {
		payInfoTable = new Hashtable<String, String>();
		chargeCode = 0;
		int infoCode = getInfo();
		// The server may issue a new key; it is stored before routing so that later charge
		// requests send it.
		userKey = getPayInfoValue("key", payInfoTable);
		LKUtils.out("infoCode: " + infoCode + payInfoTable);
		// A non-negative code with an adMsg first shows the message screen, and the same code is
		// routed afterwards. Negative codes, or no adMsg, go straight to jumpPage.
		if (infoCode >= 0 && !getPayInfoValue("adMsg", payInfoTable).equals("")) {
			chargeCode = infoCode;
			screen_Handler.post(new Runnable() {
				public void run() {
					gotoMsg();
				}
			});
		} else {
			jumpPage(infoCode);
			if (LKUtils.ifdebug) {
				Log.v("logicGetInfo", "jumpPage-->" + infoCode);
			}
		}
	}

	/**
	 * Runs on the main thread because logicGetInfo posts it there. The showTime value is read as
	 * milliseconds and becomes 0 if it is missing or not a number.
	 */
	private void gotoMsg() {
		int keyTime = 0;
		try {
			keyTime = Integer.parseInt(getPayInfoValue("showTime",
					payInfoTable).trim());
		} catch (Exception ee) {ee.printStackTrace();}
		
		// On the first call startTime is 0, so the difference is the current epoch time and
		// exceeds any realistic showTime: jumpPage runs at once, and the message screen is still
		// built afterwards.
		if ((System.currentTimeMillis() - startTime) >= keyTime) {
			Log.v("case ST_SHOW_MSG:", "jumpPage");
			jumpPage(chargeCode);
		}
		// Later calls measure showTime from this moment.
		startTime = System.currentTimeMillis();
		screen_Handler.post(new Runnable() {
			public void run() {
				// The layout and ids are looked up by name in clientPackage, so the host app must
				// ship pay_sms, pay_Tmsg, pay_Ttitle, pay_Bbtnok, pay_Bbtnback and the pay_adMsg
				// string.
				setContentView(getApplicationContext().getResources().getIdentifier("pay_sms", "layout", clientPackage)); // Set the content Pay_sms
				tx_msg = (TextView) findViewById(getApplicationContext().getResources().getIdentifier("pay_Tmsg","id", clientPackage));
				tx_msg.setText(getPayInfoValue("adMsg", payInfoTable));
				((TextView) findViewById(getApplicationContext().getResources().getIdentifier("pay_Ttitle", "id",clientPackage)))
						.setText(LKUtils.getString(getApplicationContext().getResources().getIdentifier("pay_adMsg", "string", clientPackage)));
				Button payInfo_ok = (Button) findViewById(getApplicationContext().getResources().getIdentifier("pay_Bbtnok","id", clientPackage));
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				l.addRule(RelativeLayout.CENTER_HORIZONTAL);
				l.addRule(RelativeLayout.BELOW, tx_msg.getId());
				payInfo_ok.setLayoutParams(l);
				// The OK button routes the saved chargeCode, so it can start the same payway again
				// after the automatic jump above.
				payInfo_ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								jumpPage(chargeCode);
							}
						});
				Button payInfo_back = (Button) findViewById(getApplicationContext().getResources().getIdentifier("pay_Bbtnback","id", clientPackage));
				// The back button is hidden, so the message screen offers only OK.
				payInfo_back
						.setVisibility(android.view.ViewGroup.GONE);
			}
		});
	}

	TextView tx_msg;

	public ProgressDialog progressDialog;

	/**
	 * Reloads orderID from payid and clears errorMsg before each dispatch. Codes 1 and the default
	 * case call finishPay, which closes this activity; 12 leaves it open and does nothing.
	 */
	private void jumpPage(int code) {
		LKUtils.out(code);
		// Controllers receive payid through orderID for the ump, umpnew, 91pay, huaweipay and
		// googlebill payways.
		orderID = getPayInfoValue("payid", payInfoTable);
		errorMsg = "";
		switch (code) {
		case 1:// 支付成功.
			status = STATUS_SUCCESS;
			finishPay(status, errorMsg);
			break;
		case 2:// 联动优势支付
			startPay(this, ump, orderID);
			break;

		// The code itself, 3 or 4, is passed as text so that the shenzhou controller can tell the
		// two apart.
		case 3:// 深州支付
		case 4:
			chargeCode = code;
			startPay(this, shenzhou, chargeCode+"");
			break;

		// 10 and 11 pass "0" to alipay, and 30 passes "1"; no order id is passed on this path.
		case 10:// 支付宝支付
		case 11:
			startPay(this, alipay, "0");
			break;
		case 30:// 支付宝支付
			startPay(this, alipay, "1");
			break;
		case 12:// 不做处理
			break;
		// The waps and tapjoy payways finish this activity right after starting, without a
		// finishPay call, so status keeps whatever the controller set.
		case 19:// waps支付
			startPay(this, waps, "0");
			finish();
			break;
		case 16:// tapjoy支付
			startPay(this, tapjoy, "0");
			finish();
			break;
		// An empty payid ends the flow with the server's "msg" value and the code 67 as orderID.
		case 67:// 91支付
			status = STATUS_PAYING;
			if (!orderID.equals("")) {
				if (LKUtils.ifdebug) {
					Log.v("jump", "to 91" + orderID);
				}
				startPay(this, nd91pay, orderID);
			} else {
				errorMsg = getPayInfoValue("msg", payInfoTable);
				orderID = "" + code;
				status = STATUS_ERROR;
				finishPay(status, errorMsg);
			}
			break;
		// mmpay, mipay and dpay in sdk mode receive the game id instead of an order id.
		case 53:// MM支付
			status = STATUS_PAYING;
			startPay(this, mmpay, gameID);
			break;
			
		case 77:// 联动优势的微支付
			status = STATUS_PAYING;
			startPay(this, umpnew, orderID);
			break;
		case 68:// 华为
			status = STATUS_PAYING;
			startPay(this, huaweipay, orderID);
			break;
		case 74:// 谷歌支付
			status = STATUS_PAYING;
			startPay(this, googlebill, orderID);
			break;
		case 23:// 加入UC渠道
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "jumpPage uc 23");
			}
			status = STATUS_PAYING;
			startPay(this, ucpay, funstr);
			break;
		// In sdk mode dpay gets gameID; otherwise it gets funstr, which carries role and currency.
		case 24:// 加入downjoy渠道
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "jumpPage downjoy 24");
			}
			status = STATUS_PAYING;
			if (isDJSdkPay) {
				startPay(this, dpay, gameID);
			} else {
				startPay(this, dpay, funstr);
			}
			break;
		// This code bypasses billMap; LoginSdkQQ gets the whole payInfoTable.
		case 201:// 加入qq渠道
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "jumpPage qqjoy 201");
			}
			status = STATUS_PAYING;
			LoginSdkQQ.requestPayOrder(gameID, funstr, payInfoTable);
			break;
		case 27:// 小米 加入小米支付
			Log.d("HK", "jumpPage:27");
			status = STATUS_PAYING;
			startPay(this, mipay, gameID);
			break;
		// Negative getInfo results such as -5 (short or no response) and -6 (parse failure) end
		// here with orderID set to the code, for example "-5", and the server's errorMsg if it
		// sent one.
		default:// 错误直接退出
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "jumpPage code: " + code);
			}
			orderID = "" + code;
			errorMsg = getPayInfoValue("errorMsg", payInfoTable);
			status = STATUS_ERROR;
			finishPay(status, errorMsg);
			break;
		}
	}

	/**
	 * Records the outcome and closes the activity; instance must be non-null.
	 */
	public static void finishPay(byte statusId, String finishMsg) {
		status = statusId;
		// PAYING and UMP_REPAY are not final states, so they are reported as NONE; chargeInfo then
		// returns "" for them.
		if (status == STATUS_PAYING || status == STATUS_UMP_REPAY) {
			status = STATUS_NONE;
		}
		errorMsg = finishMsg;
		// finish is asynchronous; onDestroy does not touch these fields, so the host can read them
		// afterwards.
		instance.finish();
	}

	/**
	 * The order number is appended only when the status before this call is STATUS_SUCCESS.
	 * logicUCCharge sets status before calling, so a success there yields the message followed by
	 * " 订单号：" and the order id.
	 */
	public static void finishPay(byte statusId, String finishMsg, String orderId) {
		if (status == STATUS_SUCCESS) {
			finishMsg += (" 订单号：" + orderId);
		}
		status = statusId;
		if (status == STATUS_PAYING || status == STATUS_UMP_REPAY) {
			status = STATUS_NONE;
		}
		errorMsg = finishMsg;
		instance.finish();
	}

	/**
	 * Shows msg in a scrolling white text view inside an alert with one confirm button; the
	 * listener may be null.
	 */
	private static void showDialog(Activity act, String msg,
			DialogInterface.OnClickListener positiveButtonOnClickListener) {
		TextView e = new TextView(act);
		e.setPadding(5, 5, 5, 5);
		ScrollView s = new ScrollView(act);
		s.setBackgroundColor(Color.WHITE);
		s.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		s.addView(e);
		s.setVerticalScrollBarEnabled(true);
		e.setTextSize(21);
		e.setText(msg);
		e.setTextColor(Color.BLACK);

		e.setLineSpacing(0, (float) 1.5);

		new AlertDialog.Builder(act).setView(s).setPositiveButton("确定",
				positiveButtonOnClickListener).show();
	}

	/**
	 * Sends the device, game and user parameters to SERVER_URL + og.do and fills payInfoTable from
	 * the binary answer. It returns the server code, -5 for a missing or short response, or -6 for
	 * a parse failure. It needs instance for the telephony service and the IMEI.
	 */
	static int getInfo() {
		StringBuffer sb = new StringBuffer();
		try {
			TelephonyManager tm = (TelephonyManager) instance
			.getSystemService(instance.TELEPHONY_SERVICE);
			// Blank IMSI or ICCID values are sent as empty parameters and are not URL-encoded when
			// present.
			String imsi = tm.getSubscriberId();
			String iccid = tm.getSimSerialNumber();

			sb.append("gc=" + URLEncoder.encode(gameid, "UTF-8"));
			sb.append("&gv=" + URLEncoder.encode(version, "UTF-8"));
			sb.append("&ua="
					+ URLEncoder
							.encode(LKUtils.trimAll(ua), "UTF-8"));
			sb.append("&cp=" + URLEncoder.encode(cp, "UTF-8"));
			sb.append("&pv=" + URLEncoder.encode("2.3.0", "UTF-8"));
			sb.append("&op=" + URLEncoder.encode(op, "UTF-8"));
			sb.append("&lid=" + URLEncoder.encode(userName, "UTF-8"));
			sb.append("&pwd=" + URLEncoder.encode(password, "UTF-8"));
			// If encoding fails or any field is null, the catch leaves the query cut short at that
			// point, and the request is still sent with the parameters built so far.
			sb.append("&key" + "=" + URLEncoder.encode(userKey, "UTF-8"));
			// An active ucpay charge sends the role id that ucpay parsed in place of roleInfo as
			// d1.
			if (isUCPay && UCPay.isUCCharge()) {
				sb.append("&d1=" + URLEncoder.encode(UCPay.getGameRoleId(), "UTF-8"));
			} else {
				sb.append("&d1=" + URLEncoder.encode(roleInfo, "UTF-8"));
			}
			if (imsi == null || "".equals(imsi.trim())) {
				sb.append("&imsi=");
			} else {
				sb.append("&imsi="+imsi);
			}
			if (iccid == null || "".equals(iccid.trim())) {
				sb.append("&iccid=");
			} else {
				sb.append("&iccid="+iccid);
			}
			// t selects the charge kind (1 card, 2 wap, 3 in-platform) together with the channel
			// game id. With no ucpay kind active, neither is sent.
			if (isUCPay) {
				if (UCPay.isCardCharge()) {
					sb.append("&t=1");
					sb.append("&gid=" + LoginSdkUC.UC_GAME_ID);
				} else if (UCPay.isWapCharge()){
					sb.append("&t=2");
					sb.append("&gid=" + LoginSdkUC.UC_GAME_ID);
				} else if (UCPay.isUCCharge()){
					sb.append("&t=3");
					sb.append("&gid=" + LoginSdkUC.UC_GAME_ID);
				}
			} else if (isDJPay){
				// Outside sdk mode dpay sends t=1 with its pay id; sdk mode sends only the djsdk
				// flag.
				if (!isDJSdkPay) {
					sb.append("&t=1");
					sb.append("&gid=" + LoginSdkDJ.DJ_GAME_PAY_ID);
				} else {
					sb.append("&djsdk=1");
				}
			}
			sb.append("&imei="+LKUtils.getIMEI(instance));
		} catch (Exception e) {

		}

		// SERVER_URL must end with "/" because og.do is appended directly.
		String url = SERVER_URL + URL_GET_INFO + "?"
				+ sb.toString();

		if (LKUtils.ifdebug)
			LKUtils.out(url);
		byte[] data = sendHttpRequest(url, true, "GET", null);
		// Fewer than 4 bytes cannot hold the leading int. This also covers the 1-byte exception
		// result and the 2-byte status result of sendHttpRequest.
		if (data != null && data.length >= 4) {
			if (LKUtils.ifdebug) {
				LKUtils.out("PayForm's getInfo data.length: " + data.length);
				for (int i = 0; i < data.length; i++) {
					LKUtils.out("PayForm's getInfo data[" + i + "]: " + data[i]);
				}
				LKUtils.out("PayForm's getInfo ----");
			}
			int result = -6;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// The body is a 4-byte big-endian code followed by readUTF key/value pairs. For
				// example, the int 2 followed by "payid", "123" and an empty key returns 2 with
				// payid=123.
				result = dis.readInt();
				for (;;) {
					String key = dis.readUTF();
					// An empty key ends the list. A body that ends without this terminator makes
					// readUTF throw EOFException, and the method returns -6 even though the pairs
					// read so far stay in the table.
					if (key == null || "".equals(key))
						break;
					String value = dis.readUTF();
					if (LKUtils.ifdebug) {
						Log.d("my", key + " = " + value);
						LKUtils.out("my: ["+key + "] = [" + value+"]");
					}
					payInfoTable.put(key, value);
				}
				dis.close();
				bais.close();
				return result;
			} catch (Exception e) {
				if (LKUtils.ifdebug) {
					Log.d("my", "PayForm.getInfo() ------------------Exception: ");
					LKUtils.out(e);
				}
				// Pairs parsed before the failure remain in payInfoTable.
				return -6;
			}
		} else {
			if (LKUtils.ifdebug) {
				LKUtils.out("PayForm's getInfo   data == null || data.length < 4");
			}
			return -5;
		}
	}

	/**
	 * Matches op after trimming against two fixed operator codes. launchPay uses this test with
	 * isChinaTelecomOP to choose the CU or CT charge endpoint.
	 */
	private static boolean isChinaUnicomOP() {
		if (op != null
				&& ("3071".equals(op.trim()) || "48".equals(op.trim()))) {
			return true;
		}
		return false;
	}

	private static boolean isChinaTelecomOP() {
		if (op != null
				&& ("3070".equals(op.trim()) || "38".equals(op.trim()))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first non-loopback IPv4 address found over all interfaces, in enumeration order,
	 * or null if there is none or the interface list cannot be read.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (LKUtils.ifdebug) {
						String ipAddr = inetAddress.getHostAddress()
								.toString();
						LKUtils.out("UCPay.getLocalIpAddress()'s ipAddr: [" + ipAddr+"]");
					}
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String ip = inetAddress.getHostAddress();
						if (LKUtils.ifdebug)
							LKUtils.out("***** IP=" + ip);
						return ip;
					}
				}
			}
			if (LKUtils.ifdebug) {
				LKUtils.out("UCPay.getLocalIpAddress()'s ------------------------------");
			}
		} catch (SocketException ex) {
			if (LKUtils.ifdebug) {
				Log.e("UCPay", "WifiPreference IpAddress" + ex.toString());
			}
		}
		return null;
	}

	/**
	 * Runs a card charge through doCharge against the server's payurl, using the server's fee as
	 * goodsType. The four retry codes restart shenzhou, other negative codes fail and non-negative
	 * codes succeed with response[2] as the order id.
	 */
	protected static void logicSZCharge(EditText et_cardnum, EditText et_password) {
		try {
			String ShenzhouURL = getPayInfoValue("payurl", payInfoTable);
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "ShenzhouURL: " + ShenzhouURL);
			}
			// op and roleInfo are joined with a comma into d1. A missing or non-numeric fee throws
			// in parseInt and ends in the catch with orderID "-1".
			String[] response = doCharge(op+","+roleInfo, userKey, gameid,
					version, cp, "" + Integer.parseInt(getPayInfoValue("fee",
							payInfoTable)), et_cardnum.getText().toString(),
							et_password.getText().toString(), getPayInfoValue(
							"payurl", payInfoTable), isProxy);
			// doCharge's early-exit array holds "-1" here, so empty card fields end as a plain
			// error.
			int respCode = Integer.parseInt(response[0]);
			// The retry passes orderID to the shenzhou controller instead of the 3 or 4 code that
			// jumpPage passes.
			if ((respCode == ERROR_SZF1 || respCode == ERROR_SZF2
					|| respCode == ERROR_SZF3 || respCode == ERROR_SZF4)) {
				// 逻辑流转 判断是否需要重新进入未支付过的支付渠道.
				startPay(instance,shenzhou, orderID);
			} else if (respCode < 0) {
				if (LKUtils.ifdebug)
					LKUtils.out("shenzhou pay result:" + respCode + ",["
							+ errorMsg + "]");
				// On failure orderID becomes the response code as text, so the host sees the code
				// through chargeInfo.
				orderID = "" + respCode;
				errorMsg = response[1];
				if (errorMsg == null) errorMsg = "";
				if (LKUtils.ifdebug) {
					LKUtils.out("shenzhou pay errorMsg: [" + errorMsg+"]");
				}
				status = STATUS_ERROR;
				PayForm.finishPay(status,errorMsg);
			} else {
				if (LKUtils.ifdebug)
					LKUtils.out("shenzhou pay result:" + respCode
							+ errorMsg);
				// Success reports response[2], the server order number, as orderID.
				orderID = response[2];
				status = STATUS_SUCCESS;
				PayForm.finishPay(status,errorMsg);
			}
		} catch (Exception ex) {
			LKUtils.out("shenzhou pay result:" + ex.getMessage()
					+ errorMsg);
			// The exception text becomes the user-visible errorMsg.
			errorMsg = ex.toString();
			orderID = "-1";
			status = STATUS_ERROR;
			PayForm.finishPay(status,errorMsg);
		}
	}
	
	/**
	 * Sends a ucpay-style charge and parses the comma-separated reply: field 0 is the code, field
	 * 1 the message and field 2 the order id. dpay mode needs at least 4 fields, other modes at
	 * least 6.
	 */
	protected static void logicUCCharge(EditText et_cardnum,EditText et_password,String ip,String roleId
			,byte cardType,int cardValue,String ucGameId,byte type){
		try {
			String response = PayForm.doChargeUC(PayForm.userKey,PayForm.gameid,PayForm.cp,PayForm.op,ip
					,PayForm.version,roleId,cardType,cardValue,et_cardnum.getText().toString()
					,et_password.getText().toString(),ucGameId,type,PayForm.getPayInfoValue("payurl", payInfoTable));
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "logicUCCharge()'s uc pay result: " + response);
			}
			// doChargeUC returns "-1" on failure, which splits into one field and falls to the
			// else branch with orderID "0".
			String[] subResponseMessages = response.split(",");
			if (LKUtils.ifdebug && subResponseMessages != null  &&  subResponseMessages.length > 0) {
				Log.e("PayForm", "logicUCCharge()'s uc pay result message.length: " + subResponseMessages.length);
				for (int i=0;i<subResponseMessages.length;i++) {
					Log.e("PayForm", "subResponseMessages["+i+"]: " + subResponseMessages[i]);
				}
				Log.e("PayForm", "-------------");
			}
			// A negative code finishes with the server message and order id, a non-negative one
			// with STATUS_SUCCESS. Both pass the order id so it is appended on success.
			if (subResponseMessages != null && ((isDJPay && subResponseMessages.length >= 4) || (!isDJPay && subResponseMessages.length >= 6))) {
				int respCode = Integer.parseInt(subResponseMessages[0]);
				if (respCode < 0) {
					PayForm.errorMsg = subResponseMessages[1];
					PayForm.orderID = subResponseMessages[2];
					status = PayForm.STATUS_ERROR;
					PayForm.finishPay(status,PayForm.errorMsg,PayForm.orderID);
					if (LKUtils.ifdebug) {
						Log.e("PayForm", "uc pay result:" + respCode + PayForm.errorMsg);
					}
					
				} else {
					if (LKUtils.ifdebug) {
						Log.e("PayForm", "uc pay result:" + respCode + PayForm.errorMsg);
					}
					PayForm.orderID = subResponseMessages[2];
					status = PayForm.STATUS_SUCCESS;
					PayForm.errorMsg = subResponseMessages[1];
					PayForm.finishPay(status,PayForm.errorMsg,PayForm.orderID);
				}
			} else {
				// Too few fields gives STATUS_ERROR with an empty message and orderID "0".
				PayForm.orderID = "0";
				PayForm.errorMsg = "";
				status = PayForm.STATUS_ERROR;
				PayForm.finishPay(status,PayForm.errorMsg,PayForm.orderID);
			}
		} catch (Exception ex) {
			if (LKUtils.ifdebug)
				Log.e("PayForm", "uc pay result:" + ex.getMessage()
						+ PayForm.errorMsg);
			// A non-numeric code or any other exception ends as an error with orderID "-1".
			PayForm.errorMsg = ex.toString();
			PayForm.orderID = "-1";
			status = PayForm.STATUS_ERROR;
			PayForm.finishPay(status,PayForm.errorMsg,PayForm.orderID);
		}
	}
	
	/**
	 * Opens the server's payurl in whatever app handles ACTION_VIEW for it; nothing happens for an
	 * empty payurl, and status is not changed here.
	 */
	protected static void logicUCCharge(){
		String wapURL = getPayInfoValue("payurl", payInfoTable);
		if (LKUtils.ifdebug) {
			Log.e("PayForm", "logicUCCharge()'s wapURL: ["+wapURL+"]");
			Log.e("PayForm", "logicUCCharge()'s thread.name: "+Thread.currentThread().getName());
		}
		if (wapURL != null && !"".equals(wapURL.trim())) {
			Uri uri = Uri.parse(wapURL);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			instance.startActivity(it);
		}
	}

	/**
	 * Joins the numeric status, orderID and errorMsg with "#". For example, status 3, orderID "-5"
	 * and an empty message give "3#-5#". Unlike chargeInfo, it does not reset status.
	 */
	public static String getResultCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(status).append("#").append(orderID).append("#").append(errorMsg);
		return sb.toString();
	}

	/**
	 * Turns off the library's logging before connecting with the given app id and secret.
	 */
	public static void TapjoyConnect(Context context, String AppID, String appSecretKey){
		TapjoyLog.enableLogging(false);
		TapjoyConnect.requestTapjoyConnect(context, AppID, appSecretKey);
	}
	
	/**
	 * Same as TapjoyConnect but uses the library's advertiser classes.
	 */
	public static void TapjoyConnectForAdvertiser(Context context, String AppID, String appSecretKey){
		com.tapjoy.advertiser.TapjoyLog.enableLogging(false);
		com.tapjoy.advertiser.TapjoyConnect.requestTapjoyConnect(context, AppID, appSecretKey);
	}
	
	/**
	 * Runs on a new thread, so the package scan and upload stay off the caller's thread. The url
	 * must end with "/" because the upload path is appended directly.
	 */
	public static void upAppList(final Context context,final String _gameid,final String _key,final String url){
		Thread thread=new Thread(){
			public void run(){
				// cp and ua are filled on first use; getProperty needs LKUtils.context to be set
				// for cp to come from the manifest.
				if (PayForm.cp == null || "".equals(PayForm.cp) || PayForm.ua == null || "".equals(PayForm.ua)) {
					PayForm.getProperty();
				}
				StringBuilder sb=new StringBuilder();
				try {
					TelephonyManager tm =(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
					// The app list is JSON, then Base64, then URL-encoded. If any step or any null
					// field throws, the body sent is whatever was appended before the failure.
					sb.append("install").append("=").append(URLEncoder.encode(LKBase64.encode(getApplist(context).getBytes()),"UTF-8"));
					sb.append("&k").append("=").append(URLEncoder.encode(_key));
					sb.append("&gc").append("=").append(URLEncoder.encode(_gameid));
					sb.append("&ua").append("=").append(URLEncoder.encode(PayForm.ua));
					sb.append("&cpid").append("=").append(URLEncoder.encode(PayForm.cp));
					sb.append("&imei").append("=").append(URLEncoder.encode(LKUtils.getIMEI(context)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The body bytes come from the default charset; the outcome of the upload is not
				// checked.
				LKUtils.net_senddata(url+"upld/upandinfo.do", sb.toString().getBytes());
			}
		};
		thread.start();
	}
	
	/**
	 * Builds a JSON array with one {"p": package name, "v": version name} entry per installed
	 * package; an entry with a null versionName has no "v" key.
	 */
	private static String getApplist(final Context context){
		List<PackageInfo> packs=context.getPackageManager().getInstalledPackages(0);
		JSONArray appinfoList=new JSONArray();
		for(int i=0,num=packs.size();i<num;i++){
			PackageInfo p=packs.get(i);
			try {
				JSONObject json = new JSONObject();
				json.put("p", p.packageName);
				json.put("v", p.versionName);
				
				appinfoList.put(json);
			} catch (JSONException e) {
				LKUtils.out("data.java 102"+e);
			}
		}
		LKUtils.out("appinfoList: " + appinfoList.toString());
		return appinfoList.toString();
	}
	
	/**
	 * Polling call for the host: "0" while paying, and orderID once status is SUCCESS or ERROR, in
	 * which case status is reset to NONE so each result is reported once. NONE and UMP_REPAY
	 * return "". An error result also returns a code such as "-5", so the host must tell success
	 * from failure another way.
	 */
	public static String chargeInfo() {
		String s = "";
		switch (PayForm.status) {
		case STATUS_PAYING:
			/** 支付中 */
			s = "0";
			break;

		case STATUS_SUCCESS:
		case STATUS_ERROR:
			/** 重置支付状态 */
			PayForm.status = PayForm.STATUS_NONE;
			/** 返回订单号 */
			s = PayForm.orderID;
			break;
		}
		return s;
	}

	/**
	 * Only results carrying data are looked at, and only the huaweipay request code is handled;
	 * its intent goes to HuaweiPay with the game id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (LKUtils.ifdebug) {
			Log.v("onActivityResult",requestCode + ":" + resultCode);
		}

		if (data != null) {
			switch (requestCode) {
				// 华为支付
			case HUAWEIPAY_PAYMENT_ACTIVITY:
				HuaweiPay.handleHuaweiIntent(instance, data, PayForm.gameID);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logging only; the activity is handled as usual by the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (LKUtils.ifdebug) {
			Log.v("PayForm", "onConfigurationChanged");
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Counts the retries for a response whose content type is not accepted. It is shared by all
	 * calls and reset to 0 whenever a call ends through the normal path.
	 */
	private static int sendCounter = 0;
	private static int errorCounter = 0;
	/**
	 * One static buffer reused by every sendHttpRequest call; each chunk is copied into a per-call
	 * stream right after the read.
	 */
	private static byte[] BUFFER = new byte[BUFFER_SIZE];

	/**
	 * Returns the body for a 200 response, a 2-byte status for other non-302 codes, null after a
	 * second unaccepted content type, or {99} if an exception is caught. Callers in this class
	 * treat anything shorter than 4 bytes as failure.
	 */
	public static byte[] sendHttpRequest(String destUrl,
			final boolean isLantenorServer, final String method, byte[] postData) {
		InputStream in = null;
		String tempUrl = destUrl;
		int index = 0;
		// This 1-byte value is what comes back when the try block throws, including the
		// IOException that HttpURLConnection's getInputStream raises for error statuses.
		byte[] resp = {(byte)99};
		HttpURLConnection conn = null;
		try {
			boolean isHTTPS = false;
			if (destUrl.startsWith("http://")) {
				destUrl = destUrl.substring("http://".length());
			} else if (destUrl.startsWith("https://")) {
				isHTTPS = true;
				destUrl = destUrl.substring("https://".length());
			}

			String request = null;
			if (isProxy) {
				if (isHTTPS) {
					request = "https://" + destUrl;
				} else {

					request = "http://" + destUrl;
				}
			} else {
				if (isHTTPS) {
					request = "https://" + destUrl;
				} else {
					request = "http://" + destUrl;
				}
			}

			URL ace = new URL(request);
			conn = (HttpURLConnection) ace.openConnection();

			conn.setRequestMethod(method); // "GET", "POST"
			if (isProxy) {
				String ip = destUrl.substring(0, index);
				conn.setRequestProperty("X-Online-Host", ip);
			}
			// A body is written only when postData is given; GET calls pass null and send no body
			// or extra headers.
			if (!conn.getRequestMethod().equals(method) || postData == null) {

			} else {
				conn.setRequestProperty("User-Agent", System
						.getProperty("microedition.profiles")
						+ " "
						+ System.getProperty("microedition.configuration"));
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setDoOutput(true);
				OutputStream outputstream = conn.getOutputStream();
				outputstream.write(postData);
				outputstream.flush();
				outputstream.close();
			}

			in = conn.getInputStream();
			// The response code is read after the input stream is opened, so a status that makes
			// getInputStream throw never reaches the branches below.
			int responseCode = conn.getResponseCode(); // 获取相应码

			if (LKUtils.ifdebug) {
				Log.e("PayForm", "PayForm.sendHttpRequest()'s destUrl: "+destUrl);
				Log.e("PayForm", "PayForm.sendHttpRequest()'s responseCode: "+responseCode);
				Log.e("PayForm", "destUrl: [" + destUrl+"]");
			}
			// The status is packed little-endian into two bytes. For example, 204 gives resp[0] =
			// (byte)204 = -52 and resp[1] = 0.
			if (responseCode != 200 && responseCode != 302) // 检查相应码 200.和302
															// 转向. 表示可继续
															// (Check for 200
															// response code)
			{
				resp = new byte[2];
				resp[0] = (byte) (responseCode & 0xff);
				resp[1] = (byte) (responseCode >> 8);
				return resp;
			} else {
				if (responseCode == 302) // 处理转向协议(let server handle
											// redirection protocol)
				{
					// A redirect is followed with a new GET to the Location header, dropping any
					// POST body. Nothing limits the number of redirects followed.
					String url = conn.getHeaderField("Location");
					return sendHttpRequest(url, isLantenorServer, "GET", null);
				} else // else responseCode == 200
				{
					// read data from conn
					String type = conn.getContentType();
					if (LKUtils.ifdebug) {
						Log.e("PayForm", "PayForm.sendHttpRequest()'s type: "+type);
					}
					// The body is accepted when the content type is missing or audio/midi, or for
					// any type when isLantenorServer is false. Other types from the server are
					// retried below.
					if (type == null || type.startsWith("audio/midi")
							|| !isLantenorServer) {
						errorCounter = 0;
						in = conn.getInputStream();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						int total = 0;
						index = 0;
						int len = -1;
						// Each read asks for at most the space left in BUFFER. For example, reads
						// of 100 and then 150 bytes bring index to 250, which wraps it back to 0.
						// total keeps the count of full buffers.
						while ((len = in.read(BUFFER, index, BUFFER_SIZE
								- index)) >= 0) {

							baos.write(BUFFER, index, len);

							index += len;
							// The wrap only reuses the array, because every chunk is already in
							// baos.
							if (index >= BUFFER_SIZE) {
								total += index;
								index = 0;
							}
							Thread.yield(); // 让出CPU
						}

						if (LKUtils.ifdebug) {
							String tempString = baos.toString();
							Log.e("PayForm", "tempString: [" + tempString+"]");
							Log.v("STTTSHSHdata",  baos.toString() + "3");
						}
						try {
							// If headStrs is set, the named headers of this response are copied
							// into a new httpResponse table; headers the response lacks are left
							// out.
							if (headStrs != null && headStrs.length > 0) {
								httpResponse = new Hashtable<String, String>();
								for (int i=0;i<headStrs.length;i++) {
									String msg = conn.getHeaderField(headStrs[i]);
									if (msg != null) {
										httpResponse.put(headStrs[i], msg);
									}
								}
							}
						} catch (Exception e) {
						}
						resp = baos.toByteArray();
						try {
							baos.close();
						} catch (Exception ex) {
							LKUtils.out(ex);
							errorCounter++;
						}
					} else {
						// The first unaccepted response triggers one GET retry of the original
						// URL. The retry sees sendCounter at 1, so a second unaccepted response
						// resets the counter and returns null.
						if (sendCounter < 1) {
							sendCounter++;
							return sendHttpRequest(tempUrl, isLantenorServer,
									"GET", null);
						}
						if (LKUtils.ifdebug) {
							Log.e("PayForm", "PayForm.sendHttpRequest()'s the flag defends the dead resend cycle, return null");
						}
						sendCounter = 0;
						return null;
					}
				}
			}

		} catch (Exception e) {
			LKUtils.out(e);
			errorCounter++;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached after a 200 body or a caught exception; clears the retry counter for the next
		// call.
		sendCounter = 0;
		return resp;
	}
	
	/**
	 * Plain GET to this class's server, with no body.
	 */
	public static byte[] sendHttpRequest(String destUrl) {
		return sendHttpRequest(destUrl,true, "GET", null);
	}

	/**
	 * 请求充值
	 * 
	 * @param roleInfo
	 *            角色信息
	 * @param key
	 *            用户key
	 * @param gameId
	 *            游戏编号
	 * @param gameVersion
	 *            游戏版本号
	 * @param cp
	 *            分成编号
	 * @param money
	 *            充值金额
	 * @param cardNum
	 *            充值卡序列号
	 * @param cardPwd
	 *            充值卡密码
	 * @param largePayUrl
	 *            充值地址
	 * @param isProx
	 *            是否代理
	 * @return 充值返回结果，数组长度为3,return[0]为返回结果，return[1]为返回message,return[2]返回的订单号
	 */
	public static String[] doCharge(String roleInfo, String key, String gameId,
			String gameVersion, String cp, String money, String cardNum,
			String cardPwd, String largePayUrl, boolean isProx) {
		// The early exit returns result[2] as null, unlike the failed-request branch, which sets
		// it to "".
		String[] result = new String[3];
		if (key == null || key.equals("") || gameId == null
				|| gameId.equals("") || cardNum == null || cardNum.equals("")
				|| cardPwd == null || cardPwd.equals("")) {
			result[0] = "-1"; // 返回充值结果
			result[1] = ""; // 返回message
			return result;
		}
		// Card number and password go through LKUtils.encryptStr before they are put in the query.
		String s = LKUtils.encryptStr(cardNum);
		String s1 = LKUtils.encryptStr(cardPwd);
		StringBuffer sb = new StringBuffer();
		// Values are appended without URL encoding, so none of them may contain "&" or "=".
		sb.append("d1=" + roleInfo).append("&");
		sb.append("k=" + key).append("&");
		sb.append("c=" + gameId).append("&");
		sb.append("v=" + gameVersion).append("&");
		sb.append("cp=" + cp).append("&");
		sb.append("t=3" + "&");
		sb.append("goodsType=" + money).append("&");
		sb.append("sn=" + s).append("&");
		sb.append("pwd=" + s1);
		sb.append("&dt=2");
		sb.append("&imei="+LKUtils.getIMEI(instance));
		byte[] data = sendHttpRequest(largePayUrl + "?" + sb.toString(), true, "GET", null);
		// A 2-byte status or the 1-byte exception result ends in the "-1" branch; otherwise
		// LKUtils.parseCharegeResponse builds the array.
		if (data != null && data.length >= 4) {
			result = LKUtils.parseCharegeResponse(data);// 解析返回字符串
		} else {
			result[0] = "-1"; // 返回充值结果
			result[1] = ""; // 返回message
			result[2] = ""; // 返回订单号
		}
		return result;
	}
	
	/**
	 * UC渠道请求充值
	 * 
	 * @param key
	 *            用户key
	 * @param gameId
	 *            游戏编号
	 * @param cp
	 *            分成编号
	 * @param op
	 *            运营商
	 * @param ip
	 *            本机ip
	 * @param gameVersion
	 *            游戏版本号
	 * @param gameRoleId
	 *            游戏角色Id
	 * @param cardType
	 *            充值卡类型
	 * @param cardValue
	 *            充值卡面值
	 * @param cardNum
	 *            充值卡序列号
	 * @param cardPwd
	 *            充值卡密码
	 * @param ucGameId
	 *            uc游戏编号
	 * @param type
	 *            充值方式:uc充值方式
	 * @param largePayUrl
	 *            充值地址
	 * @return 充值返回结果，失败时为"-1"
	 */
	public static String doChargeUC(String key, String gameId,
			String cp,String op,String ip, String gameVersion, String gameRoleId,
			byte cardType, int cardValue, String cardNum,String cardPwd,String ucGameId,byte type,String largePayUrl) {
		if (LKUtils.ifdebug) {
			Log.e("PayForm", "doChargeUC()");
			Log.e("PayForm", "key: " + key);
			Log.e("PayForm", "gameId: " + gameId);
			Log.e("PayForm", "cp: " + cp);
			Log.e("PayForm", "op: " + op);
			Log.e("PayForm", "ip: " + ip);
			Log.e("PayForm", "gameVersion: " + gameVersion);
			Log.e("PayForm", "roleId: " + gameRoleId);
			Log.e("PayForm", "cardType: " + cardType);
			Log.e("PayForm", "cardValue: " + cardValue);
			Log.e("PayForm", "cardNum: " + cardNum);
			Log.e("PayForm", "cardPwd: ***");
			Log.e("PayForm", "ucGameId: " + ucGameId);
			Log.e("PayForm", "type: " + type);
			Log.e("PayForm", "largePayUrl: " + largePayUrl);
			Log.e("PayForm", "------------------------");
		}
		// Card number and password are required only for type 1; other types need only key and
		// gameId.
		if (key == null || "".equals(key) || gameId == null || "".equals(gameId)
				|| (type==1 && (cardNum == null || "".equals(cardNum) || cardPwd == null || "".equals(cardPwd)))) {
			return "-1"; // 返回充值结果
		}
		// Only card charges send card fields, and those are passed through encryptStr first.
		if (type==1) {
			String s = LKUtils.encryptStr(cardNum);
			String s1 = LKUtils.encryptStr(cardPwd);
			cardNum = s;
			cardPwd = s1;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("k=" + key).append("&");
		sb.append("gc=" + gameId).append("&");
		// For type 3, cp is a fixed value chosen by the debug flag instead of the cp argument.
		if (type==3) {
			if (LKUtils.ifdebug) { // 调试模式
				sb.append("cp=0").append("&");
			} else {
				sb.append("cp=32188").append("&");
			}
		} else {
			sb.append("cp=" + cp).append("&");
		}
		sb.append("op=" + op).append("&");
		sb.append("ip=" + ip).append("&");
		sb.append("v=" + gameVersion).append("&");
		sb.append("rid=" + gameRoleId).append("&");
		// Card type and face value are sent only for type 1 as well.
		if (type==1) {
			sb.append("ct=" + cardType).append("&");
			sb.append("cv=" + cardValue).append("&");
			sb.append("sn=" + cardNum).append("&");
			sb.append("pwd=" + cardPwd).append("&");
		}
		sb.append("gid=" + ucGameId).append("&");
		sb.append("t=" + type).append("&");
		sb.append("mid="+LKUtils.getIMEI(instance));

		String url = largePayUrl + "?" + sb.toString();

		if (LKUtils.ifdebug) {
			Log.e("PayForm", "doChargeUC()'s url: ["+url+"]");
		}
		
		byte[] data;
		
		data = sendHttpRequest(url, true, "GET", null);
			
		// The reply is parsed by LKUtils.parseUCCharegeResponse into the comma-separated text that
		// logicUCCharge splits.
		if (data != null && data.length >= 4) {
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "doChargeUC()'s data.length: " + data.length);
				for (int i=0;i<data.length;i++) {
					Log.e("PayForm", "doChargeUC()'s data["+i+"]: " + data[i]);
				}
				Log.e("PayForm", "doChargeUC()'s ----");
			}
			return LKUtils.parseUCCharegeResponse(data);// 解析返回字符串
		} else {
			if (LKUtils.ifdebug) {
				if (data != null) {
					Log.e("PayForm", "doChargeUC()'s data.length<4");
					for (int i =0;i<data.length;i++) {
						Log.e("PayForm", "doChargeUC()'s data["+i+"]: " + data[i]);
					}
					Log.e("PayForm", "doChargeUC()'s --");
				} else {
					Log.e("PayForm", "doChargeUC()'s data==null");
				}
			}
			// "-1" is also the result for a 2-byte HTTP status or a failed request, so callers
			// cannot tell these cases apart.
			return "-1";
		}
	}
	
	/**
	 * Same validation and reply handling as doChargeUC, but it always sends t=3 and the currency
	 * parsed in launchPay, and it adds the operator endpoint to largePayUrl.
	 */
	public static String doChargeCNCT(String key, String gameId,
			String cp,String op,String ip, String gameVersion, String gameRoleId,
			byte cardType, int cardValue, String cardNum,String cardPwd,String ucGameId,byte type,String largePayUrl) {
		if (LKUtils.ifdebug) {
			Log.e("PayForm", "doChargeCNCT()");
			Log.e("PayForm", "key: " + key);
			Log.e("PayForm", "gameId: " + gameId);
			Log.e("PayForm", "cp: " + cp);
			Log.e("PayForm", "op: " + op);
			Log.e("PayForm", "ip: " + ip);
			Log.e("PayForm", "gameVersion: " + gameVersion);
			Log.e("PayForm", "roleId: " + gameRoleId);
			Log.e("PayForm", "cardType: " + cardType);
			Log.e("PayForm", "cardValue: " + cardValue);
			Log.e("PayForm", "cardNum: " + cardNum);
			Log.e("PayForm", "cardPwd: ***");
			Log.e("PayForm", "ucGameId: " + ucGameId);
			Log.e("PayForm", "type: " + type);
			Log.e("PayForm", "largePayUrl: " + largePayUrl);
			Log.e("PayForm", "------------------------");
		}
		// Card fields are required only for type 1, although no card fields are sent by this
		// request.
		if (key == null || "".equals(key) || gameId == null || "".equals(gameId)
				|| (type==1 && (cardNum == null || "".equals(cardNum) || cardPwd == null || "".equals(cardPwd)))) {
			return "-1"; // 返回充值结果
		}
		if (type==1) {
			LKUtils.encryptStr(cardNum);
			LKUtils.encryptStr(cardPwd);
		}
		StringBuffer sb = new StringBuffer();
		// gc comes from the static gameid set by initCharge, and ip from UCPay.getLocalIpAddress;
		// oid is always sent empty.
		sb.append("f=1");
		sb.append("&key=" + key);
		sb.append("&gc=" + gameid);
		sb.append("&cp=" + cp);
		sb.append("&op=" + op);
		sb.append("&t=3");
		sb.append("&ip=" + UCPay.getLocalIpAddress());
		sb.append("&v=" + gameVersion);
		sb.append("&demo=0");
		// CUOrCTCurrency stays 0 unless funstr had the "role_currency" form when launchPay ran.
		sb.append("&goodsType="+CUOrCTCurrency);
		sb.append("&oid=");
		sb.append("&imei="+LKUtils.getIMEI(instance));

		// isCUPay and isCTPay come from op in launchPay; when neither is set, largePayUrl is used
		// unchanged.
		if (isCUPay) {
			largePayUrl += PayForm.URL_GET_INFO_CHINAUNICOM;
		} else if (isCTPay) {
			largePayUrl += PayForm.URL_GET_INFO_CHINATELECOM;
		}
		
		String url = largePayUrl + "?" + sb.toString();

		if (LKUtils.ifdebug) {
			Log.e("PayForm", "doChargeUC()'s url: ["+url+"]");
		}
		
		byte[] data;
		
		data = sendHttpRequest(url, true, "GET", null);
			
		// Like doChargeUC, a reply shorter than 4 bytes yields "-1".
		if (data != null && data.length >= 4) {
			if (LKUtils.ifdebug) {
				Log.e("PayForm", "doChargeUC()'s data.length: " + data.length);
				for (int i=0;i<data.length;i++) {
					Log.e("PayForm", "doChargeUC()'s data["+i+"]: " + data[i]);
				}
				Log.e("PayForm", "doChargeUC()'s ----");
			}
			return LKUtils.parseUCCharegeResponse(data);// 解析返回字符串
		} else {
			if (LKUtils.ifdebug) {
				if (data != null) {
					Log.e("PayForm", "doChargeUC()'s data.length<4");
					for (int i =0;i<data.length;i++) {
						Log.e("PayForm", "doChargeUC()'s data["+i+"]: " + data[i]);
					}
					Log.e("PayForm", "doChargeUC()'s --");
				} else {
					Log.e("PayForm", "doChargeUC()'s data==null");
				}
			}
			return "-1";
		}
	}
	
	/**
	 * Names of response headers to capture; when it is null or empty, sendHttpRequest leaves
	 * httpResponse unchanged.
	 */
	public static String[] headStrs;
	/**
	 * Replaced by a new table on each accepted 200 response while headStrs is set; it stays null
	 * until then.
	 */
	public static Hashtable<String, String> httpResponse=null;
}
