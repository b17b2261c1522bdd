/*
 * Models a message in one of three shapes, named (name, comment and payload), indexed (index and
 * text) or empty, and converts it to and from a tagged binary layout. getKind derives the shape
 * from the fields: a name gives 1, an index of 0 or more gives 2, otherwise 3. toBytes writes a
 * 6-byte header and then tag/length fields; parse walks those fields after the header and picks
 * the shape from which ones were present.
 */
package unnamed;

public final class NamedRecord extends Message {
    private String name;
    String comment;
    byte[] payload;

    private int index;
    private String text;

    private NamedRecord(String name, String comment, byte[] payload) {
        this.name = name;
        this.comment = comment;
        // The payload is copied, so the caller's array can change afterwards without affecting the
        // record.
        this.payload = new byte[payload.length];
        System.arraycopy(payload, 0, this.payload, 0, payload.length);

        this.index = -1;
        this.text = null;
    }

    private NamedRecord(int index, String text) {
        this.name = null;
        this.comment = null;
        this.payload = null;

        this.index = index;
        this.text = new String(text);
    }

    private NamedRecord(int kind) {
        this.name = null;
        this.comment = null;
        this.payload = null;
        this.index = -1;
        this.text = null;
    }

    public NamedRecord() {
        this(-1);
    }

    public final int getKind() {
        if (this.name != null) {
            return 1;
        }
        if (this.index >= 0) {
            return 2;
        }
        return 3;
    }

    public final int getIndex() {
        // Returns -1 for the named and empty shapes.
        if (getKind() == 2) {
            return this.index;
        }
        return -1;
    }

    public final byte[] toBytes() {
        // The empty shape is only the 6-byte header; for name "a", comment "bc" and a 3-byte
        // payload the named shape is 6 + 5 + 6 + 7 = 24 bytes.
        int len = 6;
        if (getKind() == 1) {
            len = 6 + (this.name.length() + 4) + (this.comment.length() + 4) + (this.payload.length + 4);
        } else if (getKind() == 2) {
            // Kind 2 holds the text field and a 2-byte index field beyond the 6-byte header.
            len = 12 + (this.text.length() + 4);
        }
        byte[] out = new byte[len];
        // Header: byte 42, byte 4, the session id as a short, then the count of bytes after these
        // 6.
        ByteUtil.writeByte(out, 0, 42);
        ByteUtil.writeByte(out, 1, 4);
        ByteUtil.writeShort(out, 2, Session.getId());
        ByteUtil.writeShort(out, 4, len - 6);
        if (getKind() == 1) {
            ByteUtil.writeShort(out, 6, 1);
            ByteUtil.writeShort(out, 8, this.name.length());
            byte[] nameEnc = ByteUtil.encodeString(this.name);
            System.arraycopy(nameEnc, 0, out, 10, nameEnc.length);
            // Each later field's offset is the previous offset plus the encoded length of the
            // field before it and its 4-byte tag and length prefix.
            int b = 6 + (nameEnc.length + 4);
            ByteUtil.writeShort(out, b, 5);
            ByteUtil.writeShort(out, b + 2, this.comment.length());
            byte[] commentEnc = ByteUtil.encodeString(this.comment);
            System.arraycopy(commentEnc, 0, out, b + 4, commentEnc.length);
            int b2 = b + (commentEnc.length + 4);
            ByteUtil.writeShort(out, b2, 6);
            ByteUtil.writeShort(out, b2 + 2, this.payload.length);
            System.arraycopy(this.payload, 0, out, b2 + 4, this.payload.length);
        } else if (getKind() == 2) {
            ByteUtil.writeShort(out, 6, 4);
            ByteUtil.writeShort(out, 8, this.text.length());
            byte[] textEnc = ByteUtil.encodeString(this.text);
            System.arraycopy(textEnc, 0, out, 10, textEnc.length);
            int b3 = 6 + (textEnc.length + 4);
            // Tag 8 with a declared length of 2 carries the index; parse reads it back from tag 8
            // or 9.
            ByteUtil.writeShort(out, b3, 8);
            ByteUtil.writeShort(out, b3 + 2, 2);
            // The index follows the text as a 2-byte field.
            ByteUtil.writeShort(out, b3 + 4, this.index);
        }
        return out;
    }

    /**
     * Reads a message starting at skip and spanning n bytes of src; tags with no case here are
     * skipped without error.
     */
    public static Message parse(byte[] src, int skip, int n) {
        try {
            int idx = ByteUtil.readShort(src, skip + 2);
            String name = null;
            String comment = null;
            byte[] payload = null;
            int index = -1;
            String text = null;
            int n2 = skip + 6;
            while (n2 < skip + n) {
                byte[] chunk = ByteUtil.readField(src, n2);
                if (chunk == null) {
                    throw new DecodeException(135, 0);
                }
                int tag = ByteUtil.readShort(src, n2);
                n2 += chunk.length + 4;
                // A repeated tag overwrites the earlier value, and tags 4 and 11 both fill text.
                switch (tag) {
                    case 1:
                        name = ByteUtil.decodeString(chunk);
                        break;
                    case 4:
                        text = ByteUtil.decodeString(chunk);
                        break;
                    case 5:
                        comment = ByteUtil.decodeString(chunk);
                        break;
                    case 6:
                        payload = chunk;
                        break;
                    case 8:
                    case 9:
                        index = ByteUtil.readShort(chunk, 0);
                        break;
                    case 11:
                        text = ByteUtil.decodeString(chunk);
                        break;
                }
            }
            if (name == null && comment == null && payload == null && index == -1 && text == null) {
                return new NamedRecord(idx);
            }
            // The named shape needs name, comment and payload with no index or text; the indexed
            // shape needs index and text with no comment or payload and drops any name that came
            // with them; any other mix raises (135, 2).
            if (name != null && comment != null && payload != null && index == -1 && text == null) {
                return new NamedRecord(name, comment, payload);
            }
            if (comment == null && payload == null && index != -1 && text != null) {
                return new NamedRecord(index, text);
            }
            throw new DecodeException(135, 2);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions on without a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
