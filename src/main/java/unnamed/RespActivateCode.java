package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Protocol wrapper named KQQ.RespActivateCode whose only field, a RespHeader, is carried at tag 0.
 */
public final class RespActivateCode extends JceStructBase {
    public RespHeader activateCode;

    public final String getClassName() {
        return "KQQ.RespActivateCode";
    }

    public RespActivateCode() {
        activateCode = new RespHeader();
    }

    /**
     * This throws ClassCastException for other types and NullPointerException for null, and
     * hashCode is not overridden to match.
     */
    public final boolean equals(Object o) {
        RespActivateCode me = (RespActivateCode) o;
        return this.activateCode.equals(me.activateCode);
    }

    public final void writeTo(JceOutputStream bos) throws IOException {
        bos.write(activateCode, 0);
    }

    public final void readFrom(JceInputStream bis) throws EOFException {
        activateCode = new RespHeader();
        // The field is marked required; the fresh instance serves as the type template passed to
        // read.
        activateCode = (RespHeader) bis.read(activateCode, 0, true);
    }
}
