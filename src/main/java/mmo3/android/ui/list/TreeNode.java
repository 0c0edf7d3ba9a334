package mmo3.android.ui.list;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.chatinput.Widget;

/**
 * This tree node can be collapsed and expanded, showing it's sub-nodes.
 */
public final class TreeNode extends ClickableView
{
	/**
	 * The header is the clickable row; the child TreeNodes are laid out below it.
	 */
	private ClickableView header;
	private List children;
	private TreeNode parent;

	private boolean expanded;

	/**
	 * Create the node.
	 * 
	 * @param category
	 *            category's name
	 */
	public TreeNode(String category)
	{
		super(0, 0);
		this.header = new ClickableView(0, 0);
		this.header.setPlainText(category);
		this.header.setFrameResizing(R.drawable.button16);
		this.header.setSecondaryResizing(R.drawable.button16_s);
		this.header.setAlignment(33);
		// A light word on the olive row, as the Setting pages' rows have (the default dark brown
		// hardly showed on it); pressed, on the light green, the word stays dark.
		this.header.setTextColor(0xFFFFFFFF);

		// This sets the node height.
		this.header.height = (GameState.sizes[1] * 5) >> 2;

		// Header clicks are re-fired through this node's own click listener.
		this.header.setClickListener(new NodeToggleHandler(this));

		addChild(this.header);
		this.height = this.header.height;

		this.children = new ArrayList();
		// The node starts collapsed, so only the header counts toward its total height.
		collapse();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		super.setPadding(left, top, right, bottom);
		this.header.setPadding(left, top, right, bottom);
	}

	/** Get the depth of this node. */
	private int depth()
	{
		// A root is depth 0, and each parent adds 1.
		return (this.parent == null) ? 0 : this.parent.depth() + 1;
	}

	private void updateIcon(int style)
	{
		// A node with children shows the add icon while collapsed and the sub icon only for style
		// 2. A node without children keeps its current left icon.
		boolean hasChild = children.size() > 0;
		if (hasChild)
		{
			if (!this.expanded)
			{
				header.setLeftIcon(R.drawable.icon_trade_list_add);
			}
			else if (style == 2)
			{
				header.setLeftIcon(R.drawable.icon_trade_list_sub);
			}
		}

		children.size();
	}

	private void layoutChildren()
	{
		// A change here shifts every ancestor, so this walks up to the root, restacking each
		// level's children and resetting its height.
		TreeNode node = this;
		do
		{
			int top = node.header.height;
			for (Iterator i = node.children.iterator(); i.hasNext();)
			{
				TreeNode child = (TreeNode) i.next();

				// Reapplies the parent's current click listener, so children added before the
				// parent got one still report clicks.
				child.setClickListener(node.clickListener);

				// Setup position and size of node
				child.y = top;
				child.width = node.width;
				// The indent grows with depth, e.g. indent 3 at depth 1 gives 12 + 12 * 1 = 24.
				child.setPadding((Layout.indent << 2) + (Layout.indent << 2)
						* child.depth(), 0, 0, 0);
				child.header.setPadding((Layout.indent << 2) + (Layout.indent << 2)
						* child.depth(), 0, 0, 0);

				top += child.getTotalHeight();
			}

			node.height = node.expanded ? top : node.header.height;
			node = node.parent;
		}
		while (node != null);
	}

	/** Whether the node is expanded. */
	public boolean isExpanded()
	{
		return expanded;
	}

	/** Collapse the node. */
	public void collapse()
	{
		expanded = false;
		// Children are hidden by deactivating them before the relayout.
		for (Iterator i = this.children.iterator(); i.hasNext();)
			((TreeNode) i.next()).setActive(false);
		layoutChildren();
		updateIcon(3);
	}

	/** Expand the node. */
	public void expand()
	{
		expanded = true;
		for (Iterator i = this.children.iterator(); i.hasNext();)
			((TreeNode) i.next()).setActive(true);
		layoutChildren();
		updateIcon(2);
	}

	/** Add a child node. */
	public void addChild(TreeNode node)
	{
		// A node can have only one parent, so adding an attached node throws.
		if (node.parent != null)
			throw new RuntimeException("node parent is not null");

		addChild((Widget) node);
		// The child takes this node's current listener; layoutChildren reapplies it later.
		node.setClickListener(this.clickListener);
		node.parent = this;
		this.children.add(node);
		node.setActive(this.expanded);
		layoutChildren();

		updateIcon(0);
	}

	public int getChildCount2()
	{
		return children.size();
	}

	/* This method is overrode to keep the header as wide as the node. */
	@Override
	public void draw(Canvas c)
	{
		// Width of the header is decided by father.
		this.header.width = this.width;
		super.draw(c);
	}

	/*
	 * This method is very important when calculating the
	 * overall height of a node, which is used in parent
	 * container to layout this acccordingly.
	 */
	/** Get the height which this node totally occupies */
	protected int getTotalHeight()
	{
		// Returns the header height plus, only when expanded, the children's total heights. For
		// example, a 40 header with two collapsed 40 children gives 120 when expanded.
		int height = this.header.height;
		if (this.expanded)
		{
			int h = 0;
			for (Iterator i = this.children.iterator(); i.hasNext();)
				h += ((TreeNode) i.next()).getTotalHeight();
			height += h;
		}

		return height;
	}
}
