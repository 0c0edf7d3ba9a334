package com.lantenor.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the application's process alive while a payment runs in PayForm: PayForm.launchPay
 * starts it once (PayForm.isServiceRun looks it up by this class name). Nothing binds to it.
 */
public class PayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
