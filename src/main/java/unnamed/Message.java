package unnamed;

/**
 * A record of the protocol: its shape and its bytes, which are what the transport sends.
 */
public abstract class Message extends Packet
{
	public abstract int getKind();

	public abstract byte[] toBytes();

	/**
	 * The frame is the record's bytes unchanged.
	 */
	public byte[] encode()
	{
		return toBytes();
	}
}
