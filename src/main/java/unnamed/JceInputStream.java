package unnamed;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads what JceOutputStream writes. Fields must come in rising tag order: a read skips fields with
 * lower (unknown) tags and finds its tag absent at a higher tag, at a struct's end head or at the
 * end of a top-level sequence. Absent optional fields give back the default passed in; absent
 * required ones throw ProtocolException; running out of data inside a value throws EOFException.
 */
public final class JceInputStream {
    private DataReader reader;
    private ByteIntPair head = new ByteIntPair();
    /** Nesting depth in structs and lists; the data may end only at depth 0. */
    private int depth;
    String encodeName = "UTF-8";

    public JceInputStream(byte[] data) {
        reader = new DataReader(new ByteArrayStream(data));
    }

    /** Reads a head into pair from r and returns the number of bytes it took. */
    private static int readHead(DataReader r, ByteIntPair pair) throws EOFException {
        // Example: 0x23 is type 2 (INT32) with tag 3; 0x2F followed by 20 is INT32 with tag 20.
        int b = r.readUnsignedByte();
        pair.kind = (byte) (b >> 4);
        pair.value = b & 15;
        if (pair.value < 15) {
            return 1;
        }
        pair.value = r.readUnsignedByte();
        return 2;
    }

    /** Moves to the field with this tag and returns its wire type, or -1 when it is absent. */
    private int find(int tag, boolean required) throws EOFException {
        // Inside a struct or list the data may not end, so the loop keeps reading and an early end
        // throws EOFException.
        while (reader.available() > 0 || depth > 0) {
            // Reads the head from a copy, so nothing is consumed when the field belongs to a later
            // read or is the enclosing struct's end.
            int n = readHead(reader.copy(), head);
            // A higher tag or a struct end stays unread for the next read.
            if (head.kind == JceOutputStream.STRUCT_END || head.value > tag) {
                break;
            }
            skip(n);
            if (head.value == tag) {
                return head.kind;
            }
            // A lower tag is a field this reader does not know; it is passed over whole.
            skipField(head.kind);
        }
        if (required) {
            throw new ProtocolException("require field not exist, tag: " + tag);
        }
        return -1;
    }

    private void skip(int n) throws EOFException {
        if (reader.skipBytes(n) < n) {
            throw new EOFException();
        }
    }

    private int readLength() throws EOFException {
        int n = reader.readInt();
        if (n < 0) {
            throw new ProtocolException("bad length " + n);
        }
        // A length beyond the remaining data fails before any array is allocated.
        if (n > reader.available()) {
            throw new EOFException();
        }
        return n;
    }

    private void skipField(int type) throws EOFException {
        switch (type) {
            case JceOutputStream.INT8:
            case JceOutputStream.INT16:
            case JceOutputStream.INT32:
            case JceOutputStream.INT64:
                // 1 << type gives 1, 2, 4 and 8 bytes for INT8 through INT64.
                skip(1 << type);
                break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
                skip(readLength());
                break;
            case JceOutputStream.LIST:
            case JceOutputStream.MAP:
                // A map holds two values, key and value, per counted entry.
                int n = reader.readInt() * (type == JceOutputStream.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    readHead(reader, head);
                    skipField(head.kind);
                }
                break;
            case JceOutputStream.STRUCT_BEGIN:
                skipToEnd();
                break;
            default:
                throw new ProtocolException("bad wire type " + type);
        }
    }

    private void skipToEnd() throws EOFException {
        // Consumes the end head as well, leaving the stream just after the struct.
        for (readHead(reader, head); head.kind != JceOutputStream.STRUCT_END; readHead(reader, head)) {
            skipField(head.kind);
        }
    }

    private void expect(int type, int wanted, int tag) {
        if (type != wanted) {
            throw new ProtocolException("type mismatch, tag: " + tag);
        }
    }

    private long readNumber(long def, int tag, boolean required) throws EOFException {
        // Any integer width is accepted because the writer picks the smallest that fits.
        switch (find(tag, required)) {
            case -1:
                return def;
            case JceOutputStream.INT8:
                return reader.readByte();
            case JceOutputStream.INT16:
                return reader.readShort();
            case JceOutputStream.INT32:
                return reader.readInt();
            case JceOutputStream.INT64:
                return reader.readLong();
            default:
                throw new ProtocolException("type mismatch, tag: " + tag);
        }
    }

    public final byte read(byte def, int tag, boolean required) throws EOFException {
        // Narrowing keeps the low bits: an INT16 field holding 300 reads as byte 44.
        return (byte) readNumber(def, tag, required);
    }

    public final short read(short def, int tag, boolean required) throws EOFException {
        return (short) readNumber(def, tag, required);
    }

    public final int read(int def, int tag, boolean required) throws EOFException {
        return (int) readNumber(def, tag, required);
    }

    public final long read(long def, int tag, boolean required) throws EOFException {
        return readNumber(def, tag, required);
    }

    private byte[] readBlob(int wanted, int tag, boolean required) throws EOFException {
        int type = find(tag, required);
        if (type < 0) {
            return null;
        }
        expect(type, wanted, tag);
        // readLength has checked the size against the remaining data, so readFully has enough to
        // read.
        byte[] b = new byte[readLength()];
        reader.readFully(b);
        return b;
    }

    public final String read(String def, int tag, boolean required) throws EOFException {
        byte[] b = readBlob(JceOutputStream.STRING, tag, required);
        if (b == null) {
            return def;
        }
        try {
            return new String(b, encodeName);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e.toString());
        }
    }

    /**
     * An absent optional field gives null.
     */
    public final byte[] readBytes(int tag, boolean required) throws EOFException {
        return readBlob(JceOutputStream.BYTES, tag, required);
    }

    /**
     * Reads the struct into the instance passed in and returns it.
     */
    public final JceStructBase read(JceStructBase s, int tag, boolean required) throws EOFException {
        int type = find(tag, required);
        if (type < 0) {
            return s;
        }
        expect(type, JceOutputStream.STRUCT_BEGIN, tag);
        // Raised before readFrom so the struct's own reads cannot take the end of data for an
        // absent field.
        depth++;
        s.readFrom(this);
        // Skips the fields readFrom did not read, plus the end head.
        skipToEnd();
        depth--;
        return s;
    }

    /**
     * Reads a Vector or a Hashtable. The template's first element (its first entry for a map) is a
     * prototype of the element type; an absent optional field gives back the template itself.
     */
    public final Object read(Object template, int tag, boolean required) throws EOFException {
        int type = find(tag, required);
        if (type < 0) {
            return template;
        }
        boolean list = template instanceof Vector;
        expect(type, list ? JceOutputStream.LIST : JceOutputStream.MAP, tag);
        int n = reader.readInt();
        depth++;
        Object result;
        if (list) {
            Vector v = new Vector();
            // The template must hold at least one element; elements are read at tag 0.
            Object proto = ((Vector) template).elementAt(0);
            for (int i = 0; i < n; i++) {
                v.addElement(readObject(proto, 0));
            }
            result = v;
        } else {
            Hashtable h = new Hashtable();
            Enumeration keys = ((Hashtable) template).keys();
            // The template must hold at least one entry; keys are read at tag 0, values at tag 1.
            Object keyProto = keys.nextElement();
            Object valueProto = ((Hashtable) template).get(keyProto);
            for (int i = 0; i < n; i++) {
                Object key = readObject(keyProto, 0);
                h.put(key, readObject(valueProto, 1));
            }
            result = h;
        }
        depth--;
        return result;
    }

    private Object readObject(Object proto, int tag) throws EOFException {
        if (proto instanceof JceStructBase) {
            try {
                // Each element gets a new instance, so the prototype's class needs a public
                // no-argument constructor.
                return read((JceStructBase) proto.getClass().newInstance(), tag, true);
            } catch (InstantiationException e) {
                throw new ProtocolException(e.toString());
            } catch (IllegalAccessException e) {
                throw new ProtocolException(e.toString());
            }
        } else if (proto instanceof String) {
            return read((String) proto, tag, true);
        } else if (proto instanceof byte[]) {
            return readBytes(tag, true);
        } else if (proto instanceof Integer) {
            return new Integer(read(0, tag, true));
        } else if (proto instanceof Long) {
            return new Long(read(0L, tag, true));
        }
        // Anything else, such as a Vector or Hashtable, is read with the prototype as its own
        // template.
        return read(proto, tag, true);
    }
}
