package unnamed;

/**
 * The id that the records write at bytes 2-3; the transport sets it for each frame it sends.
 */
public final class Session
{
	static int id;

	public static int getId()
	{
		// Only the low 16 bits, which fill the two bytes: 0x12345 gives 0x2345.
		return id & 0xFFFF;
	}
}
