/*
 * Pairs a RespHeader with a nickname string. equals needs both to match, and writeTo emits them in
 * the same tag order that readFrom expects. The fields start as a new header and an empty
 * nickname, so a fresh instance can be written before any read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Response body of tag 0 header and tag 1 nickname, both required on read.
 */
public final class RespCheckActivateCode extends JceStructBase {
	public RespHeader header = new RespHeader();
	public String nickname = "";

	public final String getClassName() {
		return "KQQ.RespCheckActivateCode";
	}

	public final boolean equals(Object other) {
		RespCheckActivateCode that = (RespCheckActivateCode)other;
		return this.header.equals(that.header) && this.nickname.equals(that.nickname);
	}

	public final void writeTo(JceOutputStream out) throws IOException {
		out.write(this.header, 0);
		out.write(this.nickname, 1);
	}

	public final void readFrom(JceInputStream in) throws EOFException {
		this.header = new RespHeader();
		this.header = (RespHeader)in.read(this.header, 0, true);
		this.nickname = in.read(this.nickname, 1, true);
	}
}
