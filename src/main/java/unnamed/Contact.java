package unnamed;

/**
 * A roster entry: its id, name, flags (16: a chat window is open; 2 and 8: waiting for
 * authorization) and int properties (1: its group's id; 67 to 70: events waiting, by kind).
 */
public final class Contact
{
	private final String id;
	String name;
	private int flags;
	/**
	 * 71 slots, so indexes 0 to 70 work, which covers properties 67 to 70.
	 */
	private final int[] properties = new int[71];

	public Contact(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	public void setFlag(int flag, boolean on)
	{
		flags = on ? flags | flag : flags & ~flag;
	}

	// Counts one more waiting event: 1 message, 2 notice, 3 system, 4 request
	public void setPendingEvent(int kind)
	{
		// Kind 1 counts in property 67 and kind 4 in 70; kind 5 or higher is past the end of the
		// array.
		properties[66 + kind]++;
		refresh();
	}

	public int getProperty(int property)
	{
		return properties[property];
	}

	public void setProperty(int property, int value)
	{
		properties[property] = value;
	}

	// Shows the contact's row anew
	public void refresh()
	{
		// This redraws the whole tree, not only this contact's row.
		App.getInstance().tree.refreshNode(null);
	}

	/**
	 * An incoming message was shown: its group counts it as unread.
	 */
	public static void onMessage(String id, int group, String text)
	{
		// The key has only the group number; each group is compared with it through
		// ContactEntry.equals.
		ContactEntry key = new ContactEntry(group, "");
		TreeList tree = App.getInstance().tree;
		for (int i = 0; i < tree.rootNode.getChildCount(); i++)
			if (key.equals(tree.rootNode.getChild(i).payload))
				((ContactEntry) tree.rootNode.getChild(i).payload).addCounts(1, 1);
		tree.refreshNode(null);
	}
}
