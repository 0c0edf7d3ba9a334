/*
 * Body of the game thread: it prepares a Looper, initializes GameView, then refreshes and draws
 * frames until GameView.currentState becomes -1, and finally finishes the activity and exits the
 * process.
 */
package game.main;

import android.os.Looper;
import android.util.Log;
import android.os.SystemClock;

public final class GameLoopRunnable implements Runnable {
	@Override
	public final void run() {
		// Looper.prepare lets code running on this thread create Handlers.
		Looper.prepare();
		GameView.instance.init();

		// runs at most one frame per 40 ms until the view state becomes -1
		while (GameView.currentState != -1) {
			try {
				// MainActivity.onPause sets GameView.paused. The loop rechecks it every 300 ms and
				// carries on once onStart, onRestart or onResume clears it.
				while (GameView.paused)
					SystemClock.sleep(300);

				final long startFrame = System.currentTimeMillis();
				GameView.instance.tickRefresh();
				GameView.instance.drawFrame();
				final long frameProcTime = System.currentTimeMillis() - startFrame;

				// Pads each frame to 40 ms: a 15 ms frame sleeps 25 ms, and a frame of 40 ms or
				// more does not sleep at all.
				if (40L > frameProcTime)
					Thread.sleep(40L - frameProcTime);
			} catch (final Exception e) {
				// A failed frame is logged and followed by a 40 ms pause, and the loop keeps
				// running.
				Log.e("GameLoopRunnable", "Frame failed", e);
				SystemClock.sleep(40L);
			}
		}
		MainActivity.instance.finish();
		System.exit(0);
	}
}
