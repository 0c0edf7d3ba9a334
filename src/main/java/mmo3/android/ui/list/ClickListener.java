/*
 * Callback that receives the clickable view whose touch sequence ended in a click.
 */
package mmo3.android.ui.list;

public interface ClickListener {
    public void onClick(ClickableView comp);
}
