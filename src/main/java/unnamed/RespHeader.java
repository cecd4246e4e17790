/*
 * Response header serialized as version, uin and resultCode at tags 0 to 2, all required when
 * read, plus an optional errorMsg at tag 3. equals compares all four fields, and errorMsg starts
 * non-null, so a fresh header writes every tag.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespHeader extends JceStructBase {
    public RespHeader() {
        this.errorMsg = "";
    }

    public boolean equals(final Object o) {
        final RespHeader respHeader = (RespHeader)o;
        return StructUtil.valuesEqual(this.version, respHeader.version) && StructUtil.valuesEqual(this.uin, respHeader.uin) && StructUtil.valuesEqual(this.resultCode, respHeader.resultCode) && this.errorMsg.equals(respHeader.errorMsg);
    }

    public String getClassName() {
        return "KQQ.RespHeader";
    }

    public void readFrom(final JceInputStream jceInputStream) throws EOFException {
        this.version = jceInputStream.read(this.version, 0, true);
        this.uin = jceInputStream.read(this.uin, 1, true);
        this.resultCode = jceInputStream.read(this.resultCode, 2, true);
        this.errorMsg = jceInputStream.read(this.errorMsg, 3, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) throws IOException {
        jceOutputStream.write(this.version, 0);
        jceOutputStream.write(this.uin, 1);
        jceOutputStream.write(this.resultCode, 2);
        // A null errorMsg leaves tag 3 out, which readFrom accepts because that tag is optional.
        if (this.errorMsg != null) {
            jceOutputStream.write(this.errorMsg, 3);
        }
    }

    public short version;
    public long uin;
    public int resultCode;
    public String errorMsg;
}
