/*
 * Default state listener that never blocks disposal, does nothing on onEnd, and stores setData's
 * value.
 */
package mmo3.android.ui.list;

public abstract class BaseStateListener implements StateListener2 {

    protected Object stateData;

    public final void setData(final Object o) {
        stateData = o;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void onEnd() {
    }

}
