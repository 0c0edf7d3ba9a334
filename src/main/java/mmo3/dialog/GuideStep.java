package mmo3.dialog;

import mmo3.android.ui.list.BaseStateListener;

/**
 * One step of a guided tutorial, attached to the guide tip that points at the next thing to tap.
 * When the tip ends, the step runs its action, which usually opens the next tip.
 */
public abstract class GuideStep extends BaseStateListener {

    @Override
    public final void onEnd() {
        onAction();
    }

    public abstract void onAction();
}
