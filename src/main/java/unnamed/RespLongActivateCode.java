/*
 * Response structure holding a header, a code and a message, written and read under field tags 0,
 * 1 and 2 in that order. readFrom marks all three fields as required and replaces the header with
 * the one it reads.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespLongActivateCode
        extends JceStructBase {

    public RespHeader header = new RespHeader();
    public String code = "";
    public String message = "";

    public RespLongActivateCode() {
    }

    /**
     * Overrides the base name with this structure's own fixed name.
     */
    public final String getClassName() {
        return "KQQ.RespLongActivateCode";
    }

    /**
     * Equal only when header, code and message are all equal, compared in that order.
     */
    public final boolean equals(Object other) {
        RespLongActivateCode response = (RespLongActivateCode) other;

        if (this.header.equals(response.header)) {
            if (this.code.equals(response.code)) {
                return this.message.equals(response.message);
            }
        }

        return false;
    }

    public final void writeTo(JceOutputStream os)
            throws IOException {
        os.write(this.header, 0);
        os.write(this.code, 1);
        os.write(this.message, 2);
    }

    public final void readFrom(JceInputStream is)
            throws EOFException {
        // A fresh RespHeader is passed to is.read for tag 0, and the returned object becomes the
        // header.
        this.header = new RespHeader();
        this.header = (RespHeader) is.read(this.header, 0, true);
        this.code = is.read(this.code, 1, true);
        this.message = is.read(this.message, 2, true);
    }
}
