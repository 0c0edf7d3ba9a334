package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * Stand-in for cn.uc.gamesdk.UCGameSDK of the UC game SDK, with the calls this project makes.
 * Every call answers at once, on the caller's thread:
 * - initSDK answers 0;
 * - login answers 0 and makes the session id (getSid) from the account the player gave
 *   (the static field account; -10 before initSDK);
 * - enterUserCenter shows nothing and answers 0 when logged in, -11 when not, -10 before initSDK;
 * - pay answers -500 (the player left the pay page): nothing is paid, unless a test's own call of
 *   payNextOrder gave the order that the next pay answers as paid (0);
 * - the float button shows nothing.
 */
public class UCGameSDK {
	/** Answer codes of the SDK. */
	public static final int SUCCESS = 0;
	public static final int NO_INIT = -10;
	public static final int NO_LOGIN = -11;
	public static final int PAY_USER_EXIT = -500;

	/** The account the player signs in with: the system property standin.account, or what a test sets. */
	public static String account = System.getProperty("standin.account", "player");

	private static final UCGameSDK INSTANCE = new UCGameSDK();

	/** The paid order the next pay answers with, set only by a test's call of payNextOrder. */
	private static OrderInfo paidOrder;

	private boolean initialized;
	private String sid;

	public static UCGameSDK defaultSDK() {
		return INSTANCE;
	}

	public void setFullScreen(boolean fullScreen) {
	}

	public void setOrientation(UCOrientation orientation) {
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParams,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		initialized = true;
		listener.callback(SUCCESS, "init ok");
	}

	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (!initialized) {
			listener.callback(NO_INIT, "not initialized");
			return;
		}
		sid = "uc-" + account;
		listener.callback(SUCCESS, "login ok");
	}

	/** @return the session id of the last login, null before one */
	public String getSid() {
		return sid;
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(!initialized ? NO_INIT : sid == null ? NO_LOGIN : SUCCESS, "");
	}

	public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		OrderInfo order = paidOrder;
		paidOrder = null;
		listener.callback(order != null ? SUCCESS : PAY_USER_EXIT, order);
	}

	/** For a test only: the next pay answers paid, with this order. */
	public static void payNextOrder(OrderInfo order) {
		paidOrder = order;
	}

	public void createFloatButton(Activity activity, UCCallbackListener<?> listener)
			throws UCCallbackListenerNullException {
		check(listener);
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible) {
	}

	public void destoryFloatButton(Activity activity) {
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}
}
