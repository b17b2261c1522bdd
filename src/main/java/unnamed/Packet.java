package unnamed;

/**
 * A frame that the transport can write.
 */
public abstract class Packet
{
	/**
	 * The bytes the transport writes for this frame.
	 */
	public abstract byte[] encode();
}
