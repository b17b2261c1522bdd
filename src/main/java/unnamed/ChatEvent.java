package unnamed;

/**
 * An event for a chat window; a hidden one adds its line only, with no popup.
 */
public abstract class ChatEvent
{
	boolean hidden;

	/**
	 * hidden starts false, so an event shows its popup unless it is marked.
	 */
	public boolean isHidden()
	{
		return hidden;
	}
}
