/*
 * Request struct holding a RequestHeader at tag 0 and a Vector list at tag 1. writeTo throws a
 * RuntimeException when the list is null, because tag 1 is required. equals treats two null lists
 * as equal.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class MidMatchRequest extends JceStructBase {
	public RequestHeader header = new RequestHeader();
	public Vector midList = null;

	public final String getClassName() {
		return "KQQ.ReqMIDMatch";
	}

	public final boolean equals(Object other) {
		if (!(other instanceof MidMatchRequest)) {
			return false;
		}
		MidMatchRequest that = (MidMatchRequest)other;
		return this.header.equals(that.header) && (this.midList == null ? that.midList == null : this.midList.equals(that.midList));
	}

	public final void writeTo(JceOutputStream out) throws IOException {
		out.write(this.header, 0);
		if (this.midList == null) {
			throw new RuntimeException("require field is null");
		} else {
			out.write(this.midList, 1);
		}
	}

	public final void readFrom(JceInputStream in) throws EOFException {
		this.header = new RequestHeader();
		this.header = (RequestHeader)in.read(this.header, 0, true);
		this.midList = new Vector();
		// A Vector holding one Long is passed to read for tag 1, and whatever read returns
		// replaces it.
		this.midList.addElement(new Long(0L));
		this.midList = (Vector)in.read(this.midList, 1, true);
	}
}
