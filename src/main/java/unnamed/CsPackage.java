/*
 * Tagged struct holding a sequence number, flags, a type byte and a byte payload. writeTo writes
 * them as tags 0 to 3, and readFrom requires all four. equals compares each of the four fields
 * through StructUtil.valuesEqual.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class CsPackage extends JceStructBase {
	public long seq = 0L;
	public int flags = 0;
	public byte type = 0;
	public byte[] data = new byte[0];

	public final String getClassName() {
		return "KQQ.CSPackage";
	}

	public final boolean equals(Object other) {
		if (!(other instanceof CsPackage)) {
			return false;
		}
		CsPackage that = (CsPackage)other;
		return StructUtil.valuesEqual(this.seq, that.seq) && StructUtil.valuesEqual(this.flags, that.flags) && StructUtil.valuesEqual(this.type, that.type) && StructUtil.valuesEqual(this.data, that.data);
	}

	public final void writeTo(JceOutputStream out) throws IOException {
		out.write(this.seq, 0);
		out.write(this.flags, 1);
		out.write(this.type, 2);
		out.write(this.data, 3);
	}

	public final void readFrom(JceInputStream in) throws EOFException {
		this.seq = in.read(this.seq, 0, true);
		this.flags = in.read(this.flags, 1, true);
		this.type = in.read(this.type, 2, true);
		// data is reset first, so a failed read leaves it empty instead of holding the previous
		// payload.
		this.data = new byte[0];
		this.data = in.readBytes(3, true);
	}
}
