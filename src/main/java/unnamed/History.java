/*
 * Stores and reads a contact's messages, one record per message written with DataOutputStream as
 * time, direction byte, name and text. Each call opens and then closes the store. Any failure is
 * swallowed: add drops the message, getCount returns 0, and get returns an entry whose unread
 * fields stay unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The messages of each contact, in a record store named "h" and its id; a store that cannot be
 * read counts as empty.
 */
public final class History
{
	public static void add(String id, String text, byte direction, String name, long time)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeLong(time);
			out.writeByte(direction);
			out.writeUTF(name);
			out.writeUTF(text);
			// The store is created on the first message saved for the contact.
			RecordStore store = RecordStore.openRecordStore("h" + id, true);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static int getCount(String id)
	{
		try {
			RecordStore store = RecordStore.openRecordStore("h" + id, false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	public static HistoryEntry get(String id, int i)
	{
		HistoryEntry entry = new HistoryEntry();
		try {
			RecordStore store = RecordStore.openRecordStore("h" + id, false);
			// Record ids begin at 1, so index i reads record i+1.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
			store.closeRecordStore();
			long time = in.readLong();
			entry.date = Util.formatTime(true, false, time);
			entry.time = Util.formatTime(false, true, time);
			entry.direction = in.readByte();
			// The sender's name is read only to move past it.
			in.readUTF();
			entry.text = in.readUTF();
		} catch (Exception e) {
		}
		return entry;
	}
}
