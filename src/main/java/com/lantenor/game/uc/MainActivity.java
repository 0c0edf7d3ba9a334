/*
 * Adapts the game's main activity for one channel: startup fixes the game and channel codes and
 * initializes LoginSdkUC, and each resume turns a pending PayForm result into an on-screen tip.
 */
package com.lantenor.game.uc;

import android.util.Log;

import com.lantenor.passport.LoginSdk;
import com.lantenor.passport.LoginSdkUC;
import com.lantenor.pay.PayForm;

import java.io.UnsupportedEncodingException;

import game.android.battle.GameState;
import game.main.GameView;

public class MainActivity extends game.main.MainActivity {
	
	@Override
	protected final void initHook() {
		// LoginSdk.cpid copies gameCode a few lines below, so gameCode has to be assigned first.
		GameState.gameCode = "3";
		GameState.channelCode="uc_a";
		LoginSdk.cpid = GameState.gameCode;
		LoginSdkUC.initUC(this,
				3,
				503911,
				1703,
				2);
	}
	
	@Override
	protected final void onResumeHook() {
		String result = PayForm.getResultCode();
    	
    	if (result == null || result.length() <= 0) {
    		return;
    	}
    	
    	if(result.contains("#")) {
    		String results[] = result.split("#");
        	// String.split drops trailing empty parts, so "3#x#" yields two parts and is rejected
        	// here; the status must trim to 2 or 3 and the third field must not be blank.
        	if (
        		results == null ||
        		results.length != 3 ||
        		results[0] == null 	||
        		!("3".equals(results[0].trim()) || "2".equals(results[0].trim())) ||
        		results[2] == null ||
        		"".equals(results[2].trim())
        	) {
        		return;
        	}
        	
        	try {
        		Log.d("HK", "results[0]:"+results[0]);
        		Log.d("HK", "results[1]:"+results[1]);
        		Log.d("HK", "results[2]:"+results[2]);
        		
        		// Status 3 shows the third field itself, e.g. "3#x#Done" shows "Done".
        		if ("2".equals(results[0].trim())) {
        			//支付进行中状态
        			GameView.instance.showTip("正在处理中，请耐心稍等。如有疑问请联系客服。");	
        		}
        		else
        		{
        			GameView.instance.showTip(new String(results[2].getBytes(),"UTF-8"));
        		}
        	} catch (UnsupportedEncodingException e) {
        		
        	}
    	}
	}
}
