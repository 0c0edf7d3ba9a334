/*
 * Callback that receives the index of a newly selected tab.
 */
package mmo3.android.ui.list;

public interface TabSelectListener {
	public void onTabSelected(int index);
}
