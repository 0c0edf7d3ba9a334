package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for com.alipay.android.app.IAlixPay, the remote interface of Alipay's secure-payment
 * service. There is no such service here: asInterface finds only an interface living in the same
 * process, and the Stub itself never pays.
 */
public interface IAlixPay extends IInterface {

	/** @return Alipay's answer, "resultStatus={..};memo={..};result={..}" */
	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IAlixPay ? (IAlixPay) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
