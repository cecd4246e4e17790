/*
 * Reads bytes from an array without copying it, tracking a read position, an end limit set to the
 * array length, and a mark that reset returns to. copy makes a second stream over the same array
 * with the same position, limit and mark, so the two streams move independently but see the same
 * bytes. Reads, skip, available and reset are synchronized on the stream.
 */
package unnamed;

import java.io.InputStream;

public final class ByteArrayStream extends InputStream {
    private byte[] data;
    private int position;
    private int markPosition = 0;
    private int limit;

    public final ByteArrayStream copy() {
        ByteArrayStream newStream;
        (newStream = new ByteArrayStream()).data = this.data;
        newStream.position = this.position;
        newStream.limit = this.limit;
        newStream.markPosition = this.markPosition;
        return newStream;
    }

    private ByteArrayStream() {
    }

    public ByteArrayStream(byte[] data) {
        this.data = data;
        this.position = 0;
        this.limit = data.length;
    }

    public final synchronized int read() {
        if (this.position < this.limit) {
            // Masking gives 0 to 255, so a byte holding -1 is not taken for the end of the stream.
            return this.data[this.position++] & 255;
        }
        return -1;
    }

    public final synchronized int read(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
            if (this.position >= this.limit) {
                return -1;
            }
            // Example: with limit 10 and position 8, asking for 5 bytes copies 2 and returns 2; at
            // position 10 the method returns -1.
            if (this.position + len > this.limit) {
                len = this.limit - this.position;
            }
            if (len <= 0) {
                return 0;
            }
            System.arraycopy(this.data, this.position, b, off, len);
            this.position += len;
            return len;
        }
        throw new IndexOutOfBoundsException();
    }

    public final synchronized long skip(long n) {
        long k = n;
        if (this.position + k > this.limit) {
            k = this.limit - this.position;
        }
        this.position = (int) (this.position + k);
        return k;
    }

    public final synchronized int available() {
        return this.limit - this.position;
    }

    public final boolean markSupported() {
        return true;
    }

    public final void mark(int readAheadLimit) {
        this.markPosition = this.position;
    }

    public final synchronized void reset() {
        this.position = this.markPosition;
    }

    public final synchronized void close() {
    }
}
