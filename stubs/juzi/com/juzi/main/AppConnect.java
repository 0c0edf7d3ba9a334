package com.juzi.main;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for com.juzi.main.AppConnect of the Juzi offer-wall SDK. It shows nothing.
 */
public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context, String userId) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void showOffers(Activity activity) {
	}
}
