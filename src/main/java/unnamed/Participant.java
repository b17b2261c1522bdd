package unnamed;

/**
 * A message shown in a chat window: flags hold the view line its text starts at (low 24 bits)
 * and INCOMING; id is its time.
 */
public final class Participant
{
	static final int INCOMING = 0x1000000;

	int flags;
	long id;

	public boolean isOnline()
	{
		return (flags & INCOMING) != 0;
	}
}
