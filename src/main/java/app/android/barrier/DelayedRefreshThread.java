/*
 * Background thread that sleeps one second and then calls ChatInfo.refreshAfterDelay with its
 * owner, keeping the wait off the caller's thread.
 */
package app.android.barrier;

import android.os.SystemClock;

final class DelayedRefreshThread extends Thread {
    
    final ChatInfo owner;

    DelayedRefreshThread(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void run() {
        SystemClock.sleep(1000L);
        ChatInfo.refreshAfterDelay(owner);
    }
}
