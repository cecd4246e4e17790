/*
 * Collects written bytes in an in-memory array that toByteArray or toString read back. When the
 * array is full, a write grows it to at least double its length, and close only blocks further
 * writes.
 */
package unnamed;

import java.io.OutputStream;

public final class GrowableByteStream extends OutputStream {
	/**
	 * Bytes written so far; only the first <code>count</code> are valid.
	 */
	private byte[] buffer;
	private int count;
	private boolean closed = false;

	private void ensureOpen() {
		if (closed) {
			throw new RuntimeException(
					"Writing to closed ByteArrayOutputStream");
		}
	}

	public GrowableByteStream() {
		this(32);
	}

	public GrowableByteStream(int size) {
		if (size < 0) {
			throw new IllegalArgumentException(
					"Negative initial size: " + size);
		}
		buffer = new byte[size];
	}

	public final synchronized void write(int b) {
		int newcount;
		ensureOpen();
		newcount = count + 1;
		if (newcount > buffer.length) {
			// With capacity 32, count 10 and a 40-byte write, newcount is 50, so the new array is
			// max(64, 50) = 64; an initial size of 0 grows to 1.
			byte[] newBuf = new byte[Math.max(buffer.length << 1, newcount)];
			System.arraycopy(buffer, 0, newBuf, 0, count);
			buffer = newBuf;
		}
		buffer[count] = (byte) b;
		count = newcount;
	}

	public final synchronized void write(byte[] b, int offset, int len) {
		ensureOpen();
		// The offset + len < 0 test catches int overflow.
		if ((offset < 0) || (offset > b.length) || (len < 0)
				|| ((offset + len) > b.length) || ((offset + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		int newcount = count + len;
		if (newcount > buffer.length) {
			byte[] newBuf = new byte[Math.max(buffer.length << 1, newcount)];
			System.arraycopy(buffer, 0, newBuf, 0, count);
			buffer = newBuf;
		}
		System.arraycopy(b, offset, buffer, count, len);
		count = newcount;
	}

	public final synchronized byte[] toByteArray() {
		// Once closed and exactly full, the internal array itself is returned instead of a copy.
		if (closed && buffer.length == count) {
			return buffer;
		} else {
			byte[] newBuf = new byte[count];
			System.arraycopy(buffer, 0, newBuf, 0, count);
			return newBuf;
		}
	}

	public final String toString() {
		// Decodes with the platform default charset.
		return new String(buffer, 0, count);
	}

	public final synchronized void close() {
		closed = true;
	}
}
