/*
 * Drives a RepeatCell's repeat state from touch: a press starts repeating, and a drag or a release
 * stops it.
 */
package mmo3.android.ui.list;

final class DragListener implements TouchListener {
    DragListener(RepeatCell cell) {
        super();
        this.owner = cell;
    }

    @Override
    public final void onPress(ClickableView view, int touchX, int touchY) {
        this.owner.repeating = true;
        if (this.owner.singleShot) {
            // lastTick is stamped only in singleShot mode; release and drag reset it to 0.
            this.owner.lastTick = System.currentTimeMillis();
        }
    }

    @Override
    public final void onDrag(ClickableView view, int deltaX, int deltaY, int pointerId, boolean dragging) {
        // Movement alone changes nothing; repeating is cancelled only once the touch counts as
        // dragging.
        if (dragging) {
            this.owner.repeating = false;
            this.owner.lastTick = 0L;
        }
    }

    @Override
    public final void onRelease(ClickableView view, int touchX, int touchY, boolean inside, boolean cancelled) {
        this.owner.repeating = false;
        this.owner.lastTick = 0L;
    }

    final RepeatCell owner;
}
