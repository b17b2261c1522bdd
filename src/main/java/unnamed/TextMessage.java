/*
 * A chat event holding a message's time and text.
 */
package unnamed;

public final class TextMessage extends ChatEvent
{
	long time;
	String text;

	public TextMessage(long time, String text)
	{
		this.time = time;
		this.text = text;
	}
}
