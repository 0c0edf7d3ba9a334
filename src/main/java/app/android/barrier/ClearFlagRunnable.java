/*
 * Runnable that hides the main activity's floating button each time it runs, by passing false.
 */
package app.android.barrier;

import game.main.MainActivity;

final class ClearFlagRunnable implements Runnable {
    
    final ChatInfo owner;

    ClearFlagRunnable(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void run() {
        MainActivity.setFloatButtonVisible(false);
    }
}
