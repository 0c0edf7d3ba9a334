package mmo3.core.task;

/**
 * Runs one job on a thread of its own, so the caller (the game thread) does not wait for it.
 */
public final class BackgroundTask {
	public final void execute(Runnable job) {
		new Thread(job).start();
	}
}
