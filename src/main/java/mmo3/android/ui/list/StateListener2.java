/*
 * Consulted on disposal: isBlocking can veto it, and onEnd runs afterwards.
 */
package mmo3.android.ui.list;

public interface StateListener2 {

    boolean isBlocking();

    void onEnd();

}
