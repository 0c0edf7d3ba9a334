/*
 * Runnable that shows or hides the main activity's floating button according to the flag fixed at
 * construction.
 */
package app.android.barrier;

import game.main.MainActivity;

final class SetFlagRunnable implements Runnable {
    
    final ChatInfo owner;
    final boolean flag;

    SetFlagRunnable(ChatInfo owner2, boolean flag2) {
        owner = owner2;
        flag = flag2;
    }
    
    @Override
    public void run() {
        MainActivity.setFloatButtonVisible(flag);
    }
}
