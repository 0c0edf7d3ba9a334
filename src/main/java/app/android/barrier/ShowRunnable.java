/*
 * Runnable that makes the main activity's floating button visible each time it runs.
 */
package app.android.barrier;

import game.main.MainActivity;

final class ShowRunnable implements Runnable {
    
    final ChatInfo owner;

    ShowRunnable(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void run() {
        MainActivity.setFloatButtonVisible(true);
    }
}
