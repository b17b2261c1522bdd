package unnamed;

import java.util.Vector;

/**
 * A node of TreeList: its payload, its children and whether they are shown.
 */
public final class TreeNode
{
	public Object payload;
	public boolean expanded;
	public int depth;
	/**
	 * Null until the first insert and again after removeAllChildren; getChildCount reads null as
	 * no children, but getChild and removeChild need an existing child.
	 */
	public Vector children;

	public TreeNode(Object payload)
	{
		this.payload = payload;
	}

	public int getChildCount()
	{
		return children == null ? 0 : children.size();
	}

	public TreeNode getChild(int i)
	{
		return (TreeNode) children.elementAt(i);
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void addChild(TreeNode child)
	{
		insertChild(child, getChildCount());
	}

	public void insertChild(TreeNode child, int index)
	{
		if (children == null)
			children = new Vector();
		children.insertElementAt(child, index);
	}

	public int indexOfChild(TreeNode child)
	{
		return TreeList.indexOfChild(this, child);
	}

	public void removeChild(int i)
	{
		children.removeElementAt(i);
	}

	public void removeAllChildren()
	{
		children = null;
	}

	/**
	 * Puts the children, and theirs below them, in the order of the texts the renderer gives
	 * their rows.
	 */
	public void update(NodeRenderer renderer)
	{
		ListItem item = new ListItem();
		ListItem other = new ListItem();
		// Insertion sort by rendered text. It stops at the first earlier child whose text is not
		// greater, so equal texts keep their order.
		for (int i = 1; i < getChildCount(); i++) {
			TreeNode node = getChild(i);
			renderer.render(node, item);
			int j = i;
			for (; j > 0; j--) {
				renderer.render(getChild(j - 1), other);
				if (other.text.compareTo(item.text) <= 0)
					break;
			}
			// Removing at i and inserting at j (never above i) keeps the count, so i still walks
			// every child.
			children.removeElementAt(i);
			children.insertElementAt(node, j);
		}
		for (int i = 0; i < getChildCount(); i++)
			getChild(i).update(renderer);
	}
}
