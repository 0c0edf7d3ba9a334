/*
 * Run on the UI thread by TitleScreen.onResult when loginState isn't 0; it starts
 * LoginSdkUC.loginUCNewRole with a new UcLoginCallback that reads this runnable's screen.
 */
package app.android.barrier;

import com.lantenor.passport.LoginSdkUC;

import game.main.MainActivity;

final class UcNewRoleRunnable implements Runnable {
    final TitleScreen screen;

    UcNewRoleRunnable(TitleScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        UcLoginCallback callback = new UcLoginCallback(this);
        LoginSdkUC.loginUCNewRole(MainActivity.instance,
                3, 503911, 1703, 2, callback);
    }
}
