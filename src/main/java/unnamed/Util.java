package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Byte, id, time and address helpers.
 */
public class Util
{
	/**
	 * Low 24 bits of the start time in seconds. Any value up to 0xFFFFFF leaves room to count up
	 * without overflow.
	 */
	private static int lastId = (int) (System.currentTimeMillis() / 1000) & 0xFFFFFF;

	public static void writeShort(byte[] buf, int off, int value, boolean bigEndian)
	{
		// For 0x1234, big-endian gives 12 34 and little-endian gives 34 12. Bits above 16 are
		// dropped.
		buf[off + (bigEndian ? 0 : 1)] = (byte) (value >> 8);
		buf[off + (bigEndian ? 1 : 0)] = (byte) value;
	}

	public static int readByte(byte[] buf, int off)
	{
		// Masking reads byte 0x80 as 128, not -128.
		return buf[off] & 0xFF;
	}

	// Big-endian and unsigned
	public static int readShort(byte[] buf, int off)
	{
		return (readByte(buf, off) << 8) | readByte(buf, off + 1);
	}

	// An id that no group of this run holds yet
	public static synchronized int nextId()
	{
		return ++lastId;
	}

	// "dd.mm.yyyy", "hh:mm" or both, of a time in milliseconds
	public static String formatTime(boolean date, boolean time, long when)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(when));
		StringBuffer out = new StringBuffer();
		if (date)
			out.append(twoDigits(c.get(Calendar.DAY_OF_MONTH))).append('.')
				.append(twoDigits(c.get(Calendar.MONTH) + 1)).append('.').append(c.get(Calendar.YEAR));
		if (date && time)
			out.append(' ');
		if (time)
			out.append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(c.get(Calendar.MINUTE)));
		return out.toString();
	}

	private static String twoDigits(int n)
	{
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	// "a.b.c.d" to its four bytes
	public static byte[] parseAddress(String address)
	{
		byte[] out = new byte[4];
		int start = 0;
		for (int i = 0; i < 4; i++) {
			int end = address.indexOf('.', start);
			if (end < 0)
				end = address.length();
			// Expects four decimal parts. The cast keeps only the low 8 bits, so 192 is stored as
			// -64.
			out[i] = (byte) Integer.parseInt(address.substring(start, end));
			start = end + 1;
		}
		return out;
	}
}
