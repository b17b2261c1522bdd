/*
 * Models a message that is empty, carries raw bytes, or carries a key/value pair, and converts it
 * to and from a tagged binary layout. The shape is not stored: getKind derives it from which
 * fields are null, and toBytes and parse branch on it. After a 10-byte header, each field is a
 * 2-byte tag, a 2-byte length and the bytes.
 */
package unnamed;

public final class KeyValueRecord extends Message {
    private byte[] data;
    private String key;
    private String value;

    private KeyValueRecord(int kind) {
        this.data = null;
        this.key = null;
        this.value = null;
    }

    public KeyValueRecord() {
        this(-1);
    }

    private KeyValueRecord(int kind, byte[] data) {
        // Copies the array so later changes to the caller's buffer don't alter the record.
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        this.key = null;
        this.value = null;
    }

    public KeyValueRecord(byte[] data) {
        this(-1, data);
    }

    private KeyValueRecord(int kind, String key, String value) {
        this.data = null;
        this.key = new String(key);
        this.value = new String(value);
    }

    public KeyValueRecord(String key, String value) {
        this(-1, key, value);
    }

    public final int getKind() {
        // Kind 1 is the empty record, 2 holds raw data and 3 holds a key and value; a set key
        // always gives 3.
        if (this.data == null && this.key == null) {
            return 1;
        }
        if (this.key != null) {
            return 3;
        }
        return 2;
    }

    public final byte[] toBytes() {
        // Length is the 10-byte header plus 4 bytes of tag and length per field; for key "ab" and
        // value "xyz" it is 10 + 6 + 7 = 23, and the field at offset 4 stores 23 - 6 = 17.
        int len = 10;
        if (getKind() == 2) {
            len = 10 + (this.data.length + 4);
        } else if (getKind() == 3) {
            len = (10 + (this.key.length() + 4)) + (this.value.length() + 4);
        }
        byte[] out = new byte[len];
        // Header: byte 42, byte 1, the session id as a short, the byte count after the first 6,
        // then the int 1 that parse checks.
        ByteUtil.writeByte(out, 0, 42);
        ByteUtil.writeByte(out, 1, 1);
        ByteUtil.writeShort(out, 2, Session.getId());
        ByteUtil.writeShort(out, 4, len - 6);
        ByteUtil.writeInt(out, 6, 1L);
        if (getKind() == 2) {
            ByteUtil.writeShort(out, 10, 6);
            ByteUtil.writeShort(out, 12, this.data.length);
            System.arraycopy(this.data, 0, out, 14, this.data.length);
        } else if (getKind() == 3) {
            ByteUtil.writeShort(out, 10, 1);
            ByteUtil.writeShort(out, 12, this.key.length());
            byte[] keyEnc = ByteUtil.encodeString(this.key);
            System.arraycopy(keyEnc, 0, out, 14, keyEnc.length);
            // The value field starts after the header plus the key field, measured by the encoded
            // key length.
            int pos = 10 + (keyEnc.length + 4);
            ByteUtil.writeShort(out, pos, 2);
            ByteUtil.writeShort(out, pos + 2, this.value.length());
            // The value bytes pass through ByteUtil.scramble before copying, and parse applies the
            // same call to tag 2 data before decoding.
            byte[] valueEnc = ByteUtil.scramble(ByteUtil.encodeString(this.value));
            System.arraycopy(valueEnc, 0, out, pos + 4, valueEnc.length);
        }
        return out;
    }

    /**
     * Reads one message starting at skip and spanning n bytes of src; idx comes from the session
     * id slot.
     */
    public static Message parse(byte[] src, int skip, int n) {
        try {
            int idx = ByteUtil.readShort(src, skip + 2);
            int length = ByteUtil.readShort(src, skip + 4);
            // A declared length below 4 or a header int other than 1 is rejected with code (132,
            // 0).
            if (length < 4 || ByteUtil.readInt(src, skip + 6) != 1L) {
                throw new DecodeException(132, 0);
            }
            byte[] dataTmp = null;
            byte[] strTmp = null;
            String key = null;
            String value = null;
            String text = null;
            int n2 = skip + 10;
            // Each field is consumed as tag, length and data, moving n2 past its 4-byte prefix; a
            // field readField can't extract ends the parse with (132, 1).
            while (n2 < skip + n) {
                byte[] chunk = ByteUtil.readField(src, n2);
                if (chunk == null) {
                    throw new DecodeException(132, 1);
                }
                int tag = ByteUtil.readShort(src, n2);
                n2 += chunk.length + 4;
                switch (tag) {
                    case 1:
                        key = ByteUtil.decodeString(chunk);
                        break;
                    case 2:
                        value = ByteUtil.decodeString(ByteUtil.scramble(chunk));
                        break;
                    case 3:
                        text = ByteUtil.decodeString(chunk);
                        break;
                    case 6:
                        dataTmp = chunk;
                        break;
                    case 14:
                        ByteUtil.decodeString(chunk);
                        break;
                    case 15:
                        ByteUtil.decodeString(chunk);
                        break;
                    case 22:
                        strTmp = chunk;
                        break;
                    case 20:
                    // These tags are accepted and skipped; any tag not listed raises (132, 2).
                    case 23:
                    case 25:
                        break;
                    case 24:
                        break;
                    case 26:
                        break;
                    default:
                        throw new DecodeException(132, 2);
                }
            }
            // No fields gives the empty record and only tag 6 gives the data record; the key/value
            // record needs tags 1, 2, 3 and 22 all present with no tag 6, and any other mix raises
            // (132, 3).
            if (dataTmp == null && key == null && value == null && text == null && strTmp == null) {
                return new KeyValueRecord(idx);
            }
            if (dataTmp != null && key == null && value == null && text == null && strTmp == null) {
                return new KeyValueRecord(idx, dataTmp);
            }
            if (dataTmp == null && key != null && value != null && text != null && strTmp != null) {
                return new KeyValueRecord(idx, key, value);
            }
            throw new DecodeException(132, 3);
        } catch (Throwable thrown) {
            // Whatever the body throws, DecodeException included, propagates as is rather than
            // wrapped.
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions on without a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
