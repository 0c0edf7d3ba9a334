/*
 * Clears the barrier view's shared static notice when the watched state ends, and reports the
 * listener as non-blocking; the stored view goes unused.
 */
package app.android.barrier;

import mmo3.android.ui.list.StateListener2;

final class NoticeCloseListener implements StateListener2
{
    final BarrierChallengeView menu;

    NoticeCloseListener(BarrierChallengeView menu)
    {
        this.menu = menu;
    }

    @Override
    public final boolean isBlocking()
    {
        return false;
    }

    @Override
    public final void onEnd()
    {
        BarrierChallengeView.notice = null;
    }
}
