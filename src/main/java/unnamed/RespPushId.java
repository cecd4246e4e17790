package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * The client's acknowledgement of a PushID: only a header, at tag 0.
 */
public final class RespPushId extends JceStructBase {
    public RespHeader header = new RespHeader();

    public final String getClassName() {
        return "KQQ.RespPushID";
    }

    public final boolean equals(Object o) {
        // Another type throws ClassCastException and null throws NullPointerException.
        return this.header.equals(((RespPushId) o).header);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        // The fresh header gives the type. Tag 0 is required.
        this.header = new RespHeader();
        this.header = (RespHeader) is.read(this.header, 0, true);
    }
}
