package unnamed;

/**
 * type 1: added, 6: removed, 3: authorization request, 2: authorization answer (granted, or
 * refused with the detail as reason).
 */
public final class StatusEvent extends ChatEvent
{
	int type;
	String contactName;
	String detail;
	/**
	 * Only meaningful for type 2.
	 */
	boolean granted;
	long time;

	public StatusEvent(int type, String contactName, String detail, boolean granted, long time)
	{
		this.type = type;
		this.contactName = contactName;
		this.detail = detail;
		this.granted = granted;
		this.time = time;
	}
}
