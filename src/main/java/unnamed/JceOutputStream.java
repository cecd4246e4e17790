package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tagged binary writer. Each field is a head byte (wire type in the high nibble, tag in the low
 * nibble; tags of 15 and more put 15 there and the tag in a second byte) followed by its value:
 * integers in the fewest of 1, 2, 4 or 8 big-endian bytes, strings and byte arrays as a 4-byte
 * length and the bytes, lists as a 4-byte count and the elements at tag 0, maps as a 4-byte count
 * and key (tag 0) / value (tag 1) pairs, a nested struct between a begin and an end head.
 */
public final class JceOutputStream {
    static final int INT8 = 0, INT16 = 1, INT32 = 2, INT64 = 3, STRING = 4, BYTES = 5, LIST = 6,
            MAP = 7, STRUCT_BEGIN = 8, STRUCT_END = 9;

    private GrowableByteStream out = new GrowableByteStream();
    String encodeName = "UTF-8";

    private void writeHead(int type, int tag) {
        if (tag < 15) {
            // Example: INT32 at tag 3 gives the single byte 0x23.
            out.write(type << 4 | tag);
        } else {
            // For INT32 at tag 20: 0x2F, then 20; the reader takes the second byte unsigned.
            out.write(type << 4 | 15);
            out.write(tag);
        }
    }

    private void writeRaw(long v, int bytes) {
        // Most significant byte first: writeRaw(300, 2) gives 0x01 0x2C.
        for (int shift = bytes * 8 - 8; shift >= 0; shift -= 8) {
            out.write((int) (v >> shift));
        }
    }

    /**
     * Serves byte, short and int fields too; the reader widens or narrows to the field's type.
     */
    public final void write(long v, int tag) {
        // The smallest width that holds v: -1 takes one byte, 0xFF; 300 takes two bytes; 70000
        // takes four.
        if (v == (byte) v) {
            writeHead(INT8, tag);
            writeRaw(v, 1);
        } else if (v == (short) v) {
            writeHead(INT16, tag);
            writeRaw(v, 2);
        } else if (v == (int) v) {
            writeHead(INT32, tag);
            writeRaw(v, 4);
        } else {
            writeHead(INT64, tag);
            writeRaw(v, 8);
        }
    }

    public final void write(String s, int tag) throws IOException {
        writeBlob(STRING, s.getBytes(encodeName), tag);
    }

    public final void write(byte[] b, int tag) {
        writeBlob(BYTES, b, tag);
    }

    private void writeBlob(int type, byte[] b, int tag) {
        writeHead(type, tag);
        writeRaw(b.length, 4);
        out.write(b, 0, b.length);
    }

    public final void write(JceStructBase s, int tag) throws IOException {
        writeHead(STRUCT_BEGIN, tag);
        s.writeTo(this);
        // The end head always carries tag 0; the reader goes by its type alone.
        writeHead(STRUCT_END, 0);
    }

    public final void write(Vector v, int tag) throws IOException {
        writeHead(LIST, tag);
        writeRaw(v.size(), 4);
        for (int i = 0; i < v.size(); i++) {
            writeObject(v.elementAt(i), 0);
        }
    }

    public final void write(Hashtable h, int tag) throws IOException {
        writeHead(MAP, tag);
        writeRaw(h.size(), 4);
        // Hashtable order is unspecified, so equal maps may encode to different bytes.
        for (Enumeration e = h.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            writeObject(key, 0);
            writeObject(h.get(key), 1);
        }
    }

    private void writeObject(Object o, int tag) throws IOException {
        if (o instanceof JceStructBase) {
            write((JceStructBase) o, tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Integer) {
            // Integer values go through write(long), so they also get the shortest width.
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Vector) {
            write((Vector) o, tag);
        } else if (o instanceof Hashtable) {
            write((Hashtable) o, tag);
        } else {
            throw new AppException("cannot write " + o);
        }
    }

    public final byte[] toByteArray() throws IOException {
        return out.toByteArray();
    }
}
