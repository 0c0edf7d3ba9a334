package mmo3.android.ui.list;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mmo3.android.archive.Layout;

/**
 * Stacks top-level tree nodes vertically and passes each node click to the NodeListener before
 * toggling that node.
 */
public final class NodeContainer extends ContainerWidget implements ClickListener
{
	private NodeListener listener;
	private List nodes;
	
	/**
	 * Construct a node container.
	 * 
	 * 构建一个展示节点的容器
	 * 
	 * @param width
	 *            the width of the container 该容器应该显示的宽度
	 */
	public NodeContainer(int width)
	{
		super(17001, 0, 0, width, 0);

		nodes = new ArrayList();
	}

	public final void setListener(NodeListener l)
	{
		listener = l;
	}

	public final void addNode(TreeNode node)
	{
		super.addChild(node);

		// Makes this container the node's click listener, so every node added here toggles through
		// onClick.
		node.setClickListener((ClickListener) this);
		nodes.add(node);

		int height = 0;
		// The container height is the sum of each node's total height; a collapsed node counts
		// only its header.
		for (Iterator i = nodes.iterator(); i.hasNext();)
			height += ((TreeNode) i.next()).getTotalHeight();
		this.height = height;
	}

	/** Node clicked handler. */
	@Override
	public final void onClick(ClickableView comp)
	{
		// setListener must be called before the first click. The listener runs before the toggle,
		// so it still sees the old expanded state.
		TreeNode node = (TreeNode) comp;

		// Selected node notification.
		listener.onNodeTouched(node);

		// Expand/Collapse sub-nodes
		if (node.isExpanded())
		{
			node.collapse();
		}
		else
		{
			node.expand();
		}
	}

	@Override
	public final void draw(Canvas c)
	{
		// Set width, position and padding for the nodes.
		int top = 0;
		// Positions are rebuilt on every draw. Each node's y is the running sum of the heights of
		// the nodes above it.
		for (Iterator i = nodes.iterator(); i.hasNext();)
		{
			TreeNode node = (TreeNode) i.next();
			node.width = width;
			node.y = top;
			
			top += node.getTotalHeight();
			// The left indent is Layout.indent times 4, e.g. indent 3 gives 12.
			node.setPadding(Layout.indent << 2, 0, 0, 0);
		}

		// Set the new real height of the container.
		height = top;

		// Draw the container.
		super.draw(c);
	}
}
