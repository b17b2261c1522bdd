package unnamed;

/**
 * A stored message; direction 0 is incoming.
 */
public final class HistoryEntry
{
	/**
	 * date and time are the message time formatted by Util.formatTime.
	 */
	String date;
	String time;
	int direction;
	String text;
}
