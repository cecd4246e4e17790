/*
 * Request struct holding a RequestHeader at tag 0, required when read, and an int codeType at tag
 * 1, optional when read; writeTo emits both tags in that order, and equals compares the header and
 * codeType.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqActivateCode extends JceStructBase {
    public ReqActivateCode() {
        this.header = new RequestHeader();
    }

    public boolean equals(final Object o) {
        final ReqActivateCode reqActivateCode = (ReqActivateCode)o;
        return this.header.equals(reqActivateCode.header) && StructUtil.valuesEqual(this.codeType, reqActivateCode.codeType);
    }

    public String getClassName() {
        return "KQQ.ReqActivateCode";
    }

    public void readFrom(final JceInputStream jceInputStream) throws EOFException {
        // The fresh header is the template the stream fills.
        this.header = new RequestHeader();
        this.header = (RequestHeader)jceInputStream.read(this.header, 0, true);
        this.codeType = jceInputStream.read(this.codeType, 1, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) throws IOException {
        jceOutputStream.write(this.header, 0);
        jceOutputStream.write(this.codeType, 1);
    }

    public RequestHeader header;
    public int codeType;
}
