package mmo3.android.ui.list;

/**
 * Notified of every node touch, whether or not the node has children.
 */
public interface NodeListener
{
	/**
	 * Node touched event handler.<br>
	 * Called after a node was touched.
	 * <p>
	 * This event will be called no matter the node is suitable for expanding.
	 * 
	 * @param node
	 *            临时节点即当前操作的节点
	 */
	public void onNodeTouched(TreeNode node);
}
