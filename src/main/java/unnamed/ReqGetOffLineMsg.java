package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Offline message fetch: header at tag 0 and seq at tag 1, both required.
 */
public final class ReqGetOffLineMsg extends JceStructBase {
    public RequestHeader header = new RequestHeader();
    public int seq;

    public final String getClassName() {
        return "KQQ.ReqGetOffLineMsg";
    }

    public final boolean equals(Object o) {
        ReqGetOffLineMsg other = (ReqGetOffLineMsg) o;
        // A cast to another type throws, as in the other structs.
        return this.header.equals(other.header) && StructUtil.valuesEqual(this.seq, other.seq);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
        // The tags here must match those read in readFrom.
        os.write(this.seq, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        // The fresh header gives the type for tag 0. Both reads are required, so a missing tag
        // fails.
        this.header = new RequestHeader();
        this.header = (RequestHeader) is.read(this.header, 0, true);
        this.seq = is.read(this.seq, 1, true);
    }
}
