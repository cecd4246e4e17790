package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Heartbeat: only a header, at tag 0.
 */
public final class HelloRequest extends JceStructBase {
    public RequestHeader header = new RequestHeader();

    public final String getClassName() {
        return "KQQ.ReqHello";
    }

    public final boolean equals(Object o) {
        return this.header.equals(((HelloRequest) o).header);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
    }

    /**
     * Replaces the header so nothing from a previous read survives; a missing tag 0 throws
     * ProtocolException.
     */
    public final void readFrom(JceInputStream is) throws EOFException {
        this.header = new RequestHeader();
        this.header = (RequestHeader) is.read(this.header, 0, true);
    }
}
