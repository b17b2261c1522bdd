/*
 * Holds a numbered contact list entry with a name and counters for unread and total items, and
 * shows the counts beside the name when anything is unread. Equality compares only id, so two
 * entries with different names but the same number are equal.
 */
package unnamed;

public final class ContactEntry implements Descriptor
{
    public int id;
	String name;
	private int unread;

	private int total;

	public ContactEntry(int number, String entryName)
	{
		new Monitor();
		id = number;
		name = new String(entryName);
		total = 0;
		unread = 0;
	}
    
    public ContactEntry()
    {
        new Monitor();
    }
	
	/**
	 * Takes a fresh id from Util.nextId instead of a number supplied by the caller.
	 */
	public ContactEntry(String entryName)
	{
		new Monitor();
		id = Util.nextId();
		name = new String(entryName);
		total = 0;
		unread = 0;
	}

	public final void setCounts(int unreadCount, int totalCount)
	{
		unread = unreadCount;
		total = totalCount;
	}

	/**
	 * Adds deltas to both counters; negative values lower them.
	 */
	public final void addCounts(int addtoUnread, int addtoTotal)
	{
		unread += addtoUnread;
		total += addtoTotal;
	}

	// Appends the counts unless option 130 is set or there is nothing to show
	public final String getName()
	{
		// Example: name "Work" with 2 unread of 5 gives "Work (2/5)"; with 0 unread it is just
		// "Work".
		String text;
		if((unread != 0) && (!Settings.getBoolean(130)))
			text = name + " (" + Integer.toString(unread)
				+ "/" + Integer.toString(total) + ")";
		else
			text = name;
		return text;
	}

	/**
	 * Always reports -1 as the size; the offset is read from integer setting 2.
	 */
	public final int getSize()
	{
		return -1;
	}

	public final int getOffset()
	{
		return Settings.getInt(2);
	}

	public final String copyName()
	{
		return new String(name);
	}

	public final boolean equals(Object obj)
	{
		if(!(obj instanceof ContactEntry))
			return false;
		ContactEntry other = (ContactEntry)obj;
		if(id == other.id)
			return true;
		return false;
	}

    
    public final int getDepth() {
        return 0;
    }
    public final String getLabel(){ return name; }
    public final int getKind() { return 0; }
}
