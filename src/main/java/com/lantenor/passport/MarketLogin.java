/*
 * Callbacks from the UC login flow: sendToServer gets login outcomes, onLoginFail gets init
 * failure, and onError gets listener exceptions.
 */
package com.lantenor.passport;

import android.app.Activity;

abstract public class MarketLogin{
    abstract public void sendToServer(Activity activity, String uId, String accountName, int stateCode, String thirdToken);
    abstract public void onLoginFail();
    abstract public void onError(Exception e);
}
