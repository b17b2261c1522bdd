package unnamed;

/**
 * Fills the row of a tree node.
 */
public interface NodeRenderer
{
	/**
	 * Called before each row is painted; it must set every field the row shows, because the item
	 * is reused.
	 */
	public void render(TreeNode node, ListItem item);
}
