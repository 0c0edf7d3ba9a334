/*
 * A Runnable that SelectionMenuListener posts with runOnUiThread after it sends command 13; it
 * sets MainActivity.paused and destroys the SDK floating button.
 */
package app.android.barrier;

import cn.uc.gamesdk.UCGameSDK;

import game.main.MainActivity;

final class HideFloatButtonTask implements Runnable {
    final SelectionMenuListener owner;

    HideFloatButtonTask(SelectionMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivity.paused = true;
        UCGameSDK.defaultSDK().destoryFloatButton(MainActivity.instance);
    }
}
