package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for mm.purchasesdk.OnPurchaseListener of the China Mobile MM purchase SDK.
 */
public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap result);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);
}
