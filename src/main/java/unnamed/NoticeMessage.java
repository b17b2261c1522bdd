/*
 * A chat event carrying a notice's time, text and leading text.
 */
package unnamed;

public final class NoticeMessage extends ChatEvent
{
	long time;
	String text;
	String leadingText;

	public NoticeMessage(long time, String text, String leadingText)
	{
		this.time = time;
		this.text = text;
		this.leadingText = leadingText;
	}
}
