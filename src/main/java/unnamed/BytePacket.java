package unnamed;

public final class BytePacket extends Packet 
{
	byte[] data;

	public BytePacket(byte[] data)
	{
		this.data = data;
	}

	// Prefixes the data with its two-byte length
	public byte[] encode()
	{
		byte[] bytes = new byte[data.length + 2];

		Util.writeShort(bytes, 0, data.length, false);
		System.arraycopy(data, 0, bytes, 2, data.length);
		return bytes;
	}

	/**
	 * Wraps length bytes of data from offset.
	 */
	public static Packet fromBytes(byte[] data, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return new BytePacket(part);
	}
}
