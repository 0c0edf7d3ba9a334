/*
 * ExitDialogListener starts this on a new thread after finish(); it blocks for one second and then
 * ends the process with System.exit(0).
 */
package game.main;

import android.os.SystemClock;

final class DelayedExitRunnable implements Runnable {
	final ExitDialogListener	listener;

	DelayedExitRunnable(final ExitDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		SystemClock.sleep(1000);
		System.exit(0);
	}
}
