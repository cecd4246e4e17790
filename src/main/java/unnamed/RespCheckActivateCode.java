package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Response body of tag 0 header and tag 1 message, both required on read.
 */
public final class RespCheckActivateCode extends JceStructBase {
	public RespHeader info = new RespHeader();
	public String message = "";

	public final String getClassName() {
		return "KQQ.RespCheckActivateCode";
	}

	public final boolean equals(Object other) {
		RespCheckActivateCode that = (RespCheckActivateCode)other;
		return this.info.equals(that.info) && this.message.equals(that.message);
	}

	public final void writeTo(JceOutputStream out) throws IOException {
		out.write(this.info, 0);
		out.write(this.message, 1);
	}

	public final void readFrom(JceInputStream in) throws EOFException {
		this.info = new RespHeader();
		this.info = (RespHeader)in.read(this.info, 0, true);
		this.message = in.read(this.message, 1, true);
	}
}
