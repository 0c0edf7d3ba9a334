/*
 * Receives the group id and item id of a chosen menu row.
 */
package mmo3.android.ui.list;

public interface OnItemChosenListener {

    void onItemChosen(int groupId, int itemId);
}
