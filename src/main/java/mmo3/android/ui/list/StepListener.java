/*
 * Receives one step event, with the widget that produced it.
 */
package mmo3.android.ui.list;

public interface StepListener {
    void onStep(ClickableView stepUp);
}
