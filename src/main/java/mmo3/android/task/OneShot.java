/*
 * Marks a task finished: the first finish call sets it, and later calls change nothing.
 */
package mmo3.android.task;

public final class OneShot {
    private boolean started;
    private boolean finished;

    public final boolean isFinished() {
        return this.finished;
    }

    public final void finish() {
        if (!this.started) {
            this.finished = true;
            this.started = true;
        }
    }
}
