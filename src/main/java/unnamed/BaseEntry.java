package unnamed;

/**
 * An entry's time, description, name and kind.
 */
public class BaseEntry
{
	public long time;
	public String description;
	public String name;
	public int kind;

	/**
	 * Keeps the four values exactly as given.
	 */
	public BaseEntry(long time, String description, String name, int kind)
	{
		this.time = time;
		this.description = description;
		this.name = name;
		this.kind = kind;
	}
}
