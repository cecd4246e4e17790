package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Offline message reply: header at tag 0 and endSeq at tag 1, both required.
 */
public final class GetOffLineMsgResp extends JceStructBase {
    public RespHeader header = new RespHeader();
    public int endSeq;

    public final String getClassName() {
        return "KQQ.RespGetOffLineMsg";
    }

    public final boolean equals(Object o) {
        GetOffLineMsgResp other = (GetOffLineMsgResp) o;
        return this.header.equals(other.header) && StructUtil.valuesEqual(this.endSeq, other.endSeq);
    }

    /**
     * Tags must be written in rising order, since JceInputStream only skips forward when looking
     * for a tag.
     */
    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
        os.write(this.endSeq, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        // A fresh header keeps no state from an earlier read; the read fills this instance and
        // returns it.
        this.header = new RespHeader();
        this.header = (RespHeader) is.read(this.header, 0, true);
        this.endSeq = is.read(this.endSeq, 1, true);
    }
}
