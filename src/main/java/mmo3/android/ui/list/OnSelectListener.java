/*
 * Callback that MenuList invokes with the chosen row and its index.
 */
package mmo3.android.ui.list;

public abstract interface OnSelectListener
{
  public abstract void onItemSelected(ClickableView item, int index);
}
