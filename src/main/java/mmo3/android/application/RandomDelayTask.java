/*
 * Sleeps for a random time below ten minutes, then for a full ten minutes, ignoring interrupts,
 * and then ends.
 */
package mmo3.android.application;

import java.util.Random;

final class RandomDelayTask implements Runnable {

    final XYNotificationServer context;
    final long intervalMillis;

    RandomDelayTask(XYNotificationServer xyNotificationServer) {
        context = xyNotificationServer;
        intervalMillis = 600000L;// 10分钟
    }

    @Override
    public final void run() {
        try {
            // The remainder lies strictly between minus and plus intervalMillis, so its absolute
            // value is a delay from 0 up to just under ten minutes.
            Thread.sleep(Math.abs((new Random().nextLong() * 10 * 1000) % intervalMillis));
        } catch (InterruptedException e) {
        }
        try {
            Thread.sleep(intervalMillis);
        } catch (InterruptedException e) {
        }
    }
}
