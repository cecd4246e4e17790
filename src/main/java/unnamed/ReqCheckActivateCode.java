package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Activation code check: header at tag 0 and code at tag 1, both required.
 */
public final class ReqCheckActivateCode extends JceStructBase {
    public RequestHeader header = new RequestHeader();
    public String code = "";

    public final String getClassName() {
        return "KQQ.ReqCheckActivateCode";
    }

    public final boolean equals(Object o) {
        // The cast throws ClassCastException for any other type and NullPointerException for null.
        ReqCheckActivateCode other = (ReqCheckActivateCode) o;
        return this.header.equals(other.header) && this.code.equals(other.code);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        // The tags here must match those read in readFrom.
        os.write(this.header, 0);
        os.write(this.code, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        // The fresh header tells the reader which type to decode tag 0 into.
        this.header = new RequestHeader();
        this.header = (RequestHeader) is.read(this.header, 0, true);
        this.code = is.read(this.code, 1, true);
    }
}
