package com.tencent.android.sdk.view;

import android.app.Activity;

/**
 * Stand-in for com.tencent.android.sdk.view.PayProxyActivity of the Tencent open SDK, the page
 * that shows a pay order. The stand-in SDK never hands out an order, so it is never started.
 */
public class PayProxyActivity extends Activity {
}
