/*
 * Callback a container calls last, once its dispose goes through.
 */
package mmo3.android.ui.list;

public interface FinishListener {

    void onFinish();

}
