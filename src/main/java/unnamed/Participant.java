package unnamed;

/**
 * A message shown in a chat window: flags hold the view line its text starts at (low 24 bits)
 * and INCOMING; time is when it was sent.
 */
public final class Participant
{
	/**
	 * Bit 24, just above the 24 bits of the line number, so lines up to 16777215 fit.
	 */
	static final int INCOMING = 0x1000000;

	int flags;
	long time;

	public boolean isIncoming()
	{
		return (flags & INCOMING) != 0;
	}
}
