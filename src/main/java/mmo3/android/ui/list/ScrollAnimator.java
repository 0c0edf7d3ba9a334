/*
 * Steps a single image child, bar, across its container for all live instances at once. Each
 * instance registers itself in a static list on construction and leaves it in onUpdate.
 * afterEvents on any instance advances every registered one, throttled to once per 150 ms by a
 * shared timestamp. setMode chooses the direction, and setExtent loads the bar image and grows the
 * container to fit it.
 */
package mmo3.android.ui.list;

import java.util.Vector;

import mmo3.android.archive.Layout;

public final class ScrollAnimator extends ContainerWidget {
    /**
     * Shared by all instances; Vector's methods are synchronized.
     */
    private static Vector instances = new Vector();
    /**
     * One timestamp for all instances, so several afterEvents calls within 150 ms step the bars
     * only once.
     */
    private static long lastTickMillis = 0L;

    public static final byte MODE_STATIC = 0;
    public static final byte MODE_SCROLL_RIGHT = 1;
    public static final byte MODE_SCROLL_LEFT = 2;
    public static final byte MODE_SCROLL_DOWN = 4;
    public static final byte MODE_SCROLL_UP = 8;

    /**
     * Pixels moved per tick, read from Layout when the instance is built.
     */
    private int stepSize = Layout.scrollStep;
    private byte mode = MODE_STATIC;
    private ImageWidget bar;

    public ScrollAnimator(int x, int y) {
        this(x, y, MODE_STATIC);
    }

    private ScrollAnimator(int x, int y, byte mode) {
        super(-1);
        this.x = x;
        this.y = y;
        this.bar = new ImageWidget(0, 0);
        this.addChild(this.bar);
        instances.add(this);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        instances.remove(this);
    }

    @Override
    public final void afterEvents() {
        if (System.currentTimeMillis() - lastTickMillis >= 150L) {
            lastTickMillis = System.currentTimeMillis();
            for (int i = 0; i < instances.size(); i++) {
                ScrollAnimator animator = (ScrollAnimator) instances.get(i);
                // MODE_STATIC and unlisted values leave the bar where it is. When the bar is at
                // least as wide or tall as the container, it is pinned to 0.
                switch (animator.mode) {
                    case MODE_SCROLL_LEFT:
                        // Example: width 100, bar width 30 and step 10 give x = 0, 10, ... 70,
                        // then 80 passes 70 and wraps to 0.
                        if (animator.bar.width >= animator.width) {
                            animator.bar.x = 0;
                        } else {
                            animator.bar.x += animator.stepSize;
                            if (animator.bar.x > animator.width - animator.bar.width) {
                                animator.bar.x = 0;
                            }
                        }
                        break;
                    case MODE_SCROLL_UP:
                        if (animator.bar.height >= animator.height) {
                            animator.bar.y = 0;
                        } else {
                            animator.bar.y += animator.stepSize;
                            if (animator.bar.y > animator.height - animator.bar.height) {
                                animator.bar.y = 0;
                            }
                        }
                        break;
                    case MODE_SCROLL_RIGHT:
                        if (animator.bar.width >= animator.width) {
                            animator.bar.x = 0;
                        } else {
                            // Decreasing, the bar wraps from below 0 to the far end, width -
                            // bar.width, which is 70 in the example above.
                            animator.bar.x -= animator.stepSize;
                            if (animator.bar.x < 0) {
                                animator.bar.x = animator.width - animator.bar.width;
                            }
                        }
                        break;
                    case MODE_SCROLL_DOWN:
                        if (animator.bar.height >= animator.height) {
                            animator.bar.y = 0;
                        } else {
                            animator.bar.y -= animator.stepSize;
                            if (animator.bar.y < 0) {
                                animator.bar.y = animator.height - animator.bar.height;
                            }
                        }
                        break;
                }
            }
        }
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setExtent(int extent) {
        // Recreates the bar only if it is absent.
        if (this.bar == null) {
            this.bar = new ImageWidget(0, 0);
            this.addChild(this.bar);
        }
        // Zero or negative extents leave the bar unchanged. The container only grows to the bar's
        // size and never shrinks.
        if (extent > 0) {
            this.bar.setFrameResizing(extent);
            this.bar.resizeToFrame();
            if (this.width < this.bar.width) {
                this.width = this.bar.width;
            }
            if (this.height < this.bar.height) {
                this.height = this.bar.height;
            }
        }
    }
}
