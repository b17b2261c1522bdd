package unnamed;

/**
 * Bytes sent and received; counter is dirty while the total shown is behind.
 */
public final class Traffic
{
	static final Traffic counter = new Traffic();
	static long total;
	private volatile boolean dirty;

	/**
	 * Synchronized so that adds from different threads are not lost; dirty is set after total.
	 */
	public static synchronized void add(int bytes)
	{
		total += bytes;
		counter.dirty = true;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
}
