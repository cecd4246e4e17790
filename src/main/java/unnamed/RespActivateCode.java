/*
 * Response wrapper whose only field is a RespHeader at tag 0, required on read. The constructor
 * makes an empty header so that writeTo and equals have one before any read. readFrom replaces it
 * with the header the stream returns.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespActivateCode extends JceStructBase {
    public RespHeader header;

    public final String getClassName() {
        return "KQQ.RespActivateCode";
    }

    public RespActivateCode() {
        header = new RespHeader();
    }

    public final boolean equals(Object o) {
        RespActivateCode other = (RespActivateCode) o;
        return this.header.equals(other.header);
    }

    public final void writeTo(JceOutputStream bos) throws IOException {
        bos.write(header, 0);
    }

    public final void readFrom(JceInputStream bis) throws EOFException {
        header = new RespHeader();
        header = (RespHeader) bis.read(header, 0, true);
    }
}
