/*
 * Forwards a click on its view to the held node's own click listener through fireClick.
 */
package mmo3.android.ui.list;

final class NodeToggleHandler implements ClickListener
{
    final TreeNode node;

    NodeToggleHandler(TreeNode node)
    {
        this.node = node;
    }

    @Override
    public final void onClick(ClickableView src)
    {
        node.fireClick();
    }
}
