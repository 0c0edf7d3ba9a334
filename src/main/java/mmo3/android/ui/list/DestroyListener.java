/*
 * Callback a container calls from show, after joining the touch dispatcher.
 */
package mmo3.android.ui.list;

public interface DestroyListener {

    void onDestroy();

}
