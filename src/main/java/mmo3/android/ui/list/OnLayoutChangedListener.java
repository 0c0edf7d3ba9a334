/*
 * Called each time a menu recomputes its height and row positions.
 */
package mmo3.android.ui.list;

public interface OnLayoutChangedListener {

    void onLayoutChanged();
}
