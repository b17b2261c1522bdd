/*
 * Builds frames by hand in the client's layout, parses them, and requires that they encode back to
 * the same bytes. Malformed frames must be refused with a DecodeException carrying a code.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RecordTest
{
	// A frame with the given header fields (hex) and the given body
	private static byte[] frame(int channel, String head, byte[][] fields)
	{
		// Body length is the head's hex bytes plus every field; head "00000001" with one 3-byte
		// field gives 4 + 7 = 11.
		int length = head.length() / 2;
		for (int i = 0; i < fields.length; i++)
			length += fields[i].length;
		// Six header bytes: 42, the channel, Session.getId() and the body length.
		byte[] out = new byte[6 + length];
		ByteUtil.writeByte(out, 0, 42);
		ByteUtil.writeByte(out, 1, channel);
		ByteUtil.writeShort(out, 2, Session.getId());
		ByteUtil.writeShort(out, 4, length);
		for (int i = 0; i < head.length() / 2; i++)
			out[6 + i] = (byte) Integer.parseInt(head.substring(2 * i, 2 * i + 2), 16);
		int at = 6 + head.length() / 2;
		// After each copy at moves past the field just copied, which is fields[i - 1] once i has
		// been increased.
		for (int i = 0; i < fields.length; i++, at += fields[i - 1].length)
			System.arraycopy(fields[i], 0, out, at, fields[i].length);
		return out;
	}

	private static byte[] field(int tag, byte[] body)
	{
		// A field is a 2-byte tag, a 2-byte length, then the body.
		byte[] out = new byte[4 + body.length];
		ByteUtil.writeShort(out, 0, tag);
		ByteUtil.writeShort(out, 2, body.length);
		System.arraycopy(body, 0, out, 4, body.length);
		return out;
	}

	private static byte[] field(int tag, String text)
	{
		return field(tag, ByteUtil.encodeString(text));
	}

	private static Message roundTrip(byte[] frame, int kind)
	{
		// Channel 1 frames parse as KeyValueRecord, any other as NamedRecord.
		Message record = frame[1] == 1 ? KeyValueRecord.parse(frame, 0, frame.length) : NamedRecord.parse(frame, 0, frame.length);
		assertEquals(kind, record.getKind());
		assertArrayEquals(frame, record.toBytes());
		return record;
	}

	@Test
	public void keyValueRecordShapesRoundTrip()
	{
		// The session id goes into every header, so the hand-built and the encoded frames carry
		// the same one.
		Session.id = 0x1234;
		roundTrip(frame(1, "00000001", new byte[0][]), 1);
		roundTrip(frame(1, "00000001", new byte[][] { field(6, new byte[] { 1, 2, 3 }) }), 2);
		// An account record encodes as field 1, the account, and field 2, the password passed
		// through ByteUtil.scramble.
		byte[] account = new KeyValueRecord("111111", "secret").toBytes();
		assertArrayEquals(frame(1, "00000001", new byte[][] { field(1, "111111"),
			field(2, ByteUtil.scramble(ByteUtil.encodeString("secret"))) }), account);
		// Extra fields 3 and 22 make the kind 3, yet encoding gives back only the account and
		// password fields.
		byte[] received = frame(1, "00000001", new byte[][] { field(1, "111111"),
			field(2, ByteUtil.scramble(ByteUtil.encodeString("secret"))), field(3, "x"), field(22, "y") });
		assertEquals(3, KeyValueRecord.parse(received, 0, received.length).getKind());
		assertArrayEquals(account, KeyValueRecord.parse(received, 0, received.length).toBytes());
	}

	@Test
	public void namedRecordShapesRoundTrip()
	{
		Session.id = 0xFFFF;
		NamedRecord named = (NamedRecord) roundTrip(frame(4, "", new byte[][] { field(1, "ab"), field(5, "c"), field(6, new byte[] { 7, 8, 9 }) }), 1);
		assertEquals("c", named.comment);
		// 24 bytes are the 6-byte header and fields of 4 + 2, 4 + 1 and 4 + 3.
		assertEquals(24, named.toBytes().length);
		// Field 4 carries the error text and field 8 a 2-byte index, here 5, which must survive a
		// second round trip.
		NamedRecord error = (NamedRecord) roundTrip(frame(4, "", new byte[][] { field(4, "wrong"), field(8, new byte[] { 0, 5 }) }), 2);
		assertEquals(5, ((NamedRecord) roundTrip(error.toBytes(), 2)).getIndex());
		roundTrip(frame(4, "", new byte[0][]), 3);
		// A NamedRecord with nothing set encodes as an empty channel 4 frame.
		assertArrayEquals(frame(4, "", new byte[0][]), new NamedRecord().encode());
	}

	private static void assertRefused(String code, byte[] frame)
	{
		try {
			if (frame[1] == 1)
				KeyValueRecord.parse(frame, 0, frame.length);
			else
				NamedRecord.parse(frame, 0, frame.length);
			fail("parsed");
		} catch (Exception e) {
			// fail throws an AssertionError, which is not an Exception, so it passes through; any
			// exception but DecodeException fails the cast.
			assertEquals(code, ((DecodeException) e).getMessage());
		}
	}

	@Test
	public void badRecordsAreRefused()
	{
		// Refused in turn: head 00000002, unknown tag 99, a field claiming 9 bytes with 1 present,
		// the same on channel 4, and a channel 4 record with only field 1.
		assertRefused("132.0", frame(1, "00000002", new byte[0][]));
		assertRefused("132.2", frame(1, "00000001", new byte[][] { field(99, "x") }));
		assertRefused("132.1", frame(1, "00000001", new byte[][] { new byte[] { 0, 6, 0, 9, 1 } }));
		assertRefused("135.0", frame(4, "", new byte[][] { new byte[] { 0, 5, 0, 9, 1 } }));
		assertRefused("135.2", frame(4, "", new byte[][] { field(1, "ab") }));
	}

	@Test
	public void bytePacketFramesAPartWithItsLittleEndianLength()
	{
		// Bytes 1 to 3 (2, 3, 4) get the length 3 ahead of them, low byte first: 3, then 0.
		assertArrayEquals(new byte[] { 3, 0, 2, 3, 4 }, BytePacket.fromBytes(new byte[] { 1, 2, 3, 4, 5 }, 1, 3).encode());
	}
}
