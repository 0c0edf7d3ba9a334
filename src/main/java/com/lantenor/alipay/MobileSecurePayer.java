package com.lantenor.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

/**
 * Hands an order to Alipay's secure-payment service and posts its answer
 * ("resultStatus={..};memo={..};result={..}") to the caller's handler.
 */
public class MobileSecurePayer {
	private final Object lock = new Object();
	private IAlixPay mAlixPay = null;
	private boolean mbPaying = false;
	private Activity mActivity = null;

	private final ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * @param strOrderInfo the signed order from the pay server
	 * @param callback gets a Message with what = myWhat and obj = Alipay's answer
	 * @return false if a payment is already running or the service cannot be bound
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
			final Activity activity) {
		if (mbPaying) {
			return false;
		}
		mActivity = activity;
		if (mAlixPay == null) {
			Intent intent = new Intent(IAlixPay.class.getName());
			intent.setPackage(MobileSecurePayHelper.MSP_PACKAGE);
			if (!mActivity.getApplicationContext().bindService(intent, mAlixPayConnection,
					Context.BIND_AUTO_CREATE)) {
				return false;
			}
		}
		mbPaying = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (lock) {
						if (mAlixPay == null) {
							lock.wait();
						}
					}
					String strRet = mAlixPay.Pay(strOrderInfo);
					mbPaying = false;
					mActivity.getApplicationContext().unbindService(mAlixPayConnection);
					mAlixPay = null;
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = strRet;
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mbPaying = false;
					try {
						mActivity.getApplicationContext().unbindService(mAlixPayConnection);
					} catch (Exception ignored) {
					}
					mAlixPay = null;
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}
			}
		}).start();
		return true;
	}
}
