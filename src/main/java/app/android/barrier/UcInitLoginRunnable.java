/*
 * Posted to the UI thread by UcLoginCallback when sendToServer gets extra -10; run calls
 * LoginSdkUC.initUCAndLogin, passing that same callback back in.
 */
package app.android.barrier;

import com.lantenor.passport.LoginSdkUC;
import com.lantenor.passport.MarketLogin;

import game.main.MainActivity;

final class UcInitLoginRunnable implements Runnable {
    final TitleScreen screen;
    final MarketLogin login;

    UcInitLoginRunnable(TitleScreen screen, MarketLogin login) {
        this.screen = screen;
        this.login = login;
    }

    @Override
    public final void run() {
        LoginSdkUC.initUCAndLogin(MainActivity.instance,
                3, 503911, 1703, 2, this.login);
    }
}
