/*
 * Steps through a list of OneShot tasks in order. advance finishes the task at index and moves on;
 * once index passes the end, it runs onComplete and clears running.
 */
package mmo3.android.task;

import java.util.List;

public final class TaskQueue {
    private List tasks;
    private int index;
    private boolean running;
    private Runnable onComplete;

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * A null list counts as empty.
     */
    public final boolean isEmpty() {
        return this.tasks == null || this.index >= this.tasks.size();
    }

    public final void advance() {
        OneShot task = (OneShot) this.tasks.get(this.index);
        task.finish();
        if (task.isFinished()) {
            this.index++;
        }
        if (this.tasks == null || this.index >= this.tasks.size()) {
            if (this.onComplete != null) {
                this.onComplete.run();
            }
            this.running = false;
        }
    }

    public final boolean checkCurrent() {
        Object current = this.tasks.get(this.index);
        return false;
    }
}
