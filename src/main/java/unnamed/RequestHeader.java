/*
 * Two-field request header: a short version at tag 0 and a long uin at tag 1, both required on
 * read. MidMatchRequest embeds it as its own tag 0. equals casts its argument directly and
 * compares both fields.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RequestHeader extends JceStructBase {
	public short version = 0;
	public long uin = 0L;

	public final String getClassName() {
		return "KQQ.ReqHeader";
	}

	public final boolean equals(Object other) {
		RequestHeader that = (RequestHeader)other;
		return StructUtil.valuesEqual(this.version, that.version) && StructUtil.valuesEqual(this.uin, that.uin);
	}

	public final void writeTo(JceOutputStream out) throws IOException {
		out.write(this.version, 0);
		out.write(this.uin, 1);
	}

	public final void readFrom(JceInputStream in) throws EOFException {
		this.version = in.read(this.version, 0, true);
		this.uin = in.read(this.uin, 1, true);
	}
}
