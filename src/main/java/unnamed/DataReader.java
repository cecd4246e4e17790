package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Big-endian DataInput reader over a ByteArrayStream. The plain stream calls are passed straight
 * to the source.
 */
public final class DataReader extends InputStream implements DataInput {

    private ByteArrayStream source;

    
    public DataReader(ByteArrayStream in) {
        this.source = in;
    }

    public final int read() {
        return this.source.read();
    }

    public final int read(byte[] buf) {
        return this.source.read(buf, 0, buf.length);
    }

    public final int read(byte[] buf, int off, int len) {
        return this.source.read(buf, off, len);
    }

    public final void readFully(byte[] buf) throws EOFException {
        this.readFully(buf, 0, buf.length);
    }

    /**
     * Loops because one read may return fewer bytes than asked for. A negative count means the
     * source ran out, which becomes EOFException. A negative len throws before anything is read.
     */
    public final void readFully(byte[] buf, int off, int len) throws EOFException {
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }

        int n = 0;
        int count;
        while (n < len) {
            count = this.read(buf, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    public final int skipBytes(int n) {
        int skipped = 0;
        int delta;
        // Stops early when skip returns 0 or less, so the result can be smaller than n.
        while (skipped < n && (delta = (int) skip(n - skipped)) > 0) {
            skipped += delta;
        }
        return skipped;
    }

    public final boolean readBoolean() throws EOFException {
        int value = this.read();
        if (value < 0) {
            throw new EOFException();
        } else {
            // Any nonzero byte reads as true.
            return value != 0;
        }
    }

    public final byte readByte() throws EOFException {
        int value = this.read();
        if (value < 0) {
            throw new EOFException();
        } else {
            return (byte) value;
        }
    }

    public final int readUnsignedByte() throws EOFException {
        int value = this.read();
        if (value < 0) {
            throw new EOFException();
        } else {
            return value;
        }
    }

    public final short readShort() throws EOFException {
        return (short) this.readUnsignedShort();
    }

    public final int readUnsignedShort() throws EOFException {
        int byte1 = this.read();
        int byte2 = this.read();
        // read returns -1 at end of stream, so OR-ing both values is negative if either byte is
        // missing.
        if ((byte1 | byte2) < 0) {
            throw new EOFException();
        }
        // Big-endian: bytes 0x12 0x34 give 0x1234.
        return (byte1 << 8) + byte2;
    }

    public final char readChar() throws EOFException {
        return (char) this.readUnsignedShort();
    }

    public final int readInt() throws EOFException {
        int byte1 = this.read();
        int byte2 = this.read();
        int byte3 = this.read();
        int byte4 = this.read();
        if ((byte1 | byte2 | byte3 | byte4) < 0) {
            throw new EOFException();
        }
        // Big-endian: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
        return (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + byte4;
    }

    public final long readLong() throws EOFException {
        // The high word is read first. The low word is masked to 32 bits so its sign does not
        // spread into the high word.
        return (long) this.readInt() << 32 | this.readInt() & 4294967295L;
    }

    public final float readFloat() throws EOFException {
        return Float.intBitsToFloat(this.readInt());
    }

    public final double readDouble() throws EOFException {
        return Double.longBitsToDouble(this.readLong());
    }

    /**
     * Only the desktop DataInput declares this; nothing here reads lines.
     */
    public final String readLine() throws IOException {
        throw new IOException("readLine is not supported");
    }

    /**
     * Modified UTF-8 as written by DataOutput.writeUTF: a 2-byte length, then that many bytes.
     * Each char takes at least one byte, so utfLen chars is always enough room.
     */
    public final String readUTF() throws IOException {
        int utfLen = this.readUnsignedShort();
        char[] chars = new char[utfLen];
        byte[] buffer = new byte[utfLen];
        this.readFully(buffer, 0, utfLen);
        int count = 0;
        int outIndex = 0;
        while (count < utfLen) {
            int c1 = buffer[count] & 0xFF;
            // The top four bits pick the form: 0-7 is one byte, 12-13 is two bytes and 14 is three
            // bytes. Anything else is a stray continuation byte or an unsupported lead byte, and
            // is rejected.
            switch (c1 >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    count++;
                    chars[outIndex++] = (char) c1;
                    break;
                case 12:
                case 13:
                    count += 2;
                    // Checked before indexing, so a sequence cut off at the end of the buffer
                    // fails as malformed.
                    if (count > utfLen) {
                        throw new UTFDataFormatException();
                    }
                    // c2 is sign-extended from the byte, but only its low bits are tested and
                    // used.
                    final int c2 = buffer[count - 1];
                    if ((c2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                    chars[outIndex++] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
                    break;
                case 14:
                    count += 3;
                    if (count > utfLen) {
                        throw new UTFDataFormatException();
                    }
                    final int c3 = buffer[count - 2];
                    final int c4 = buffer[count - 1];
                    if (((c3 & 0xC0) != 0x80) || ((c4 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    chars[outIndex++] = (char) (((c1 & 0x0F) << 12) | ((c3 & 0x3F) << 6) | (c4 & 0x3F));
                    break;
                default:
                    throw new UTFDataFormatException();
            }
        }
        return new String(chars, 0, outIndex);
    }

    public final long skip(long n) {
        return this.source.skip(n);
    }

    public final int available() {
        return this.source.available();
    }

    public final void close() {
        this.source.close();
    }

    public final synchronized void mark(int readlimit) {
        this.source.mark(readlimit);
    }

    public final synchronized void reset() {
        this.source.reset();
    }

    public final boolean markSupported() {
        return this.source.markSupported();
    }

    public final DataReader copy() {
        return new DataReader(this.source.copy());
    }
}
