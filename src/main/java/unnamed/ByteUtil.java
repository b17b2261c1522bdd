package unnamed;

/**
 * The records' big-endian fields, strings of one byte per character and the password scrambling.
 * readByte and readShort are Util's.
 */
public final class ByteUtil extends Util
{
	private static final byte[] KEY = { (byte) 0xF3, 0x26, (byte) 0x81, (byte) 0xC4, 0x39, (byte) 0x86,
		(byte) 0xDB, (byte) 0x92, 0x71, (byte) 0xA3, (byte) 0xB9, (byte) 0xE6, 0x53, 0x7A, (byte) 0x95, 0x7C };

	public static void writeByte(byte[] buf, int off, int value)
	{
		buf[off] = (byte) value;
	}

	public static void writeShort(byte[] buf, int off, int value)
	{
		writeShort(buf, off, value, true);
	}

	public static void writeInt(byte[] buf, int off, long value)
	{
		// High half first: 0x12345678 is written as 12 34 56 78; bits above 32 are dropped.
		writeShort(buf, off, (int) (value >> 16));
		writeShort(buf, off + 2, (int) value);
	}

	public static long readInt(byte[] buf, int off)
	{
		// The two 16-bit halves are joined high half first.
		return ((long) readShort(buf, off) << 16) | readShort(buf, off + 2);
	}

	// The body of the tag, length, body field at off; null when it runs past the buffer
	public static byte[] readField(byte[] src, int off)
	{
		// A field is a 2-byte tag, a 2-byte length at off+2 and the body from off+4; a length of 5
		// at off 0 needs at least 9 bytes.
		if (off + 4 > src.length || off + 4 + readShort(src, off + 2) > src.length)
			return null;
		byte[] body = new byte[readShort(src, off + 2)];
		System.arraycopy(src, off + 4, body, 0, body.length);
		return body;
	}

	public static byte[] encodeString(String s)
	{
		// Only each character's low byte is kept, so characters above 255 come out changed.
		byte[] out = new byte[s.length()];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) s.charAt(i);
		return out;
	}

	public static String decodeString(byte[] bytes)
	{
		char[] out = new char[bytes.length];
		// The & 0xFF turns bytes 0x80 to 0xFF into characters 128 to 255 rather than negative
		// values.
		for (int i = 0; i < out.length; i++)
			out[i] = (char) (bytes[i] & 0xFF);
		return new String(out);
	}

	// XOR with the password key; applied twice it gives the bytes back
	public static byte[] scramble(byte[] bytes)
	{
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
		return out;
	}
}
