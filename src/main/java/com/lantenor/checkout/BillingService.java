package com.lantenor.checkout;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.LinkedList;

/**
 * Asks the Android Market's billing service for purchases. Each request is queued and the service
 * is bound; the answers reach the pay screen through ResponseHandler.
 *
 * This client does not carry the Market's billing interface (IMarketBillingService), so a bound
 * service cannot be spoken to: every request is answered RESULT_BILLING_UNAVAILABLE, and where
 * the Market is missing the requests fail at once (the methods return false). Nothing is ever
 * reported bought.
 */
public class BillingService extends Service implements ServiceConnection {
	private Context mContext;
	private boolean mBound = false;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/** One request to the Market. */
	abstract class BillingRequest {
		/** Answers the request with this code. */
		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	/** Checks whether the Market can bill at all. */
	class CheckBillingSupported extends BillingRequest {
		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	/** Buys one product; the order is carried in the developer payload. */
	public class RequestPurchase extends BillingRequest {
		public final String mGameId;
		public final long mOrderId;
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String gameId, long orderId, String productId, String developerPayload) {
			mGameId = gameId;
			mOrderId = orderId;
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** Asks again for the purchases of managed products already made. */
	public class RestoreTransactions extends BillingRequest {
		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return run(new CheckBillingSupported());
	}

	public boolean requestPurchase(String gameId, long orderId, String productId, String developerPayload) {
		return run(new RequestPurchase(gameId, orderId, productId, developerPayload));
	}

	public boolean restoreTransactions() {
		return run(new RestoreTransactions());
	}

	/** Queues the request and binds the Market's service. @return false if it cannot be bound */
	private boolean run(BillingRequest request) {
		if (!mBound) {
			try {
				Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
				intent.setPackage(Consts.MARKET_PACKAGE);
				mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				mBound = false;
			}
			if (!mBound) {
				return false;
			}
		}
		mPendingRequests.add(request);
		return true;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().responseCodeReceived(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		mBound = false;
	}

	public void unbind() {
		if (mBound) {
			try {
				mContext.unbindService(this);
			} catch (IllegalArgumentException e) {
				// not bound any more
			}
			mBound = false;
		}
	}
}
