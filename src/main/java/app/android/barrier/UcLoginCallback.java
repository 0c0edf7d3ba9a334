/*
 * MarketLogin callback for the UC login, made by UcNewRoleRunnable and reaching TitleScreen
 * through parent.screen. With extra 0 it sets up the float button, stores the market id, and then
 * either opens the UC center or queues a login on TitleScreen. With extra -10 it reposts UC init
 * and login with itself as callback. The error and failure hooks do nothing.
 */
package app.android.barrier;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

import com.lantenor.passport.LoginSdk;
import com.lantenor.passport.LoginSdkUC;
import com.lantenor.passport.MarketLogin;
import com.lantenor.game.uc.MainActivity;

import game.android.battle.GameState;

final class UcLoginCallback extends MarketLogin {
	final UcNewRoleRunnable parent;

	UcLoginCallback(UcNewRoleRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void sendToServer(Activity activity, String key, String id,
			int extra, String param) {
		if (extra == 0) {
			Log.d("HK", "sendToServer");
			try {
				// The imported MainActivity here is not game.main.MainActivity, which is written
				// out in full below.
				UCGameSDK.defaultSDK().createFloatButton(MainActivity.instance,
						new FloatButtonCallback(this));
			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();
			}
			game.main.MainActivity.floatButtonShown = false;
			game.main.MainActivity.paused = false;
			UCGameSDK
					.defaultSDK()
					.showFloatButton(
							MainActivity.instance,
							0.0,
							50.0, false);
			GameState.marketId = id;
			// A first login after the title button flagged pendingLogin records loginState 0 and
			// opens the UC center. Other calls load the market token and, if it isn't null, queue
			// action 1 for afterEvents.
			if (TitleScreen.loginState == -10 && this.parent.screen.pendingLogin) {
				this.parent.screen.pendingLogin = false;
				TitleScreen.loginState = extra;
				LoginSdkUC.enterUCCenter(game.main.MainActivity.instance, 3, 503911,
						1703, 2);
			} else {
				String token = LoginSdk.loadMarketLoginData(id,
						GameState.marketUser, "zh_CN", GameState.marketKey,
						game.main.MainActivity.instance).getLoginData();
				if (token != null) {
					TitleScreen.loginData = token;
					TitleScreen.pendingAction = 1;
				}
			}
		} else if (extra == -10) {
			game.main.MainActivity.instance.runOnUiThread(new UcInitLoginRunnable(
					this.parent.screen, this));
		}
	}

	@Override
	public final void onError(Exception error) {
	}

	@Override
	public final void onLoginFail() {
	}
}
