package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for mm.purchasesdk.Purchase of the China Mobile MM purchase SDK, with the calls this
 * project makes. init answers 100 (ready); order shows nothing and answers 401 (the player
 * cancelled; 102 and 104 would be paid): nothing is ever paid.
 */
public class Purchase {
	private static final Purchase INSTANCE = new Purchase();

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(100);
	}

	public void order(Context context, String payCode, int count, String cpOrder, OnPurchaseListener listener) {
		listener.onBillingFinish(401, new HashMap());
	}
}
