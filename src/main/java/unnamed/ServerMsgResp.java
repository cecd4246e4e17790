package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * The client's acknowledgement of a server message: header at tag 0 and body at tag 1, both
 * required.
 */
public final class ServerMsgResp extends JceStructBase {
    public RespHeader header = new RespHeader();
    public ClientBody body = new ClientBody();

    public final String getClassName() {
        return "KQQ.RespSvrMsg";
    }

    public final boolean equals(Object o) {
        ServerMsgResp other = (ServerMsgResp) o;
        // Equal only when both header and body are equal; o must be a ServerMsgResp.
        return this.header.equals(other.header) && this.body.equals(other.body);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        // The tag numbers identify the fields on the wire; readFrom must use the same ones.
        os.write(this.header, 0);
        os.write(this.body, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.header = new RespHeader();
        this.header = (RespHeader) is.read(this.header, 0, true);
        this.body = new ClientBody();
        this.body = (ClientBody) is.read(this.body, 1, true);
    }
}
