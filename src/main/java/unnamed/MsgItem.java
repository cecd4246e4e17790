package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class MsgItem extends JceStructBase {
    public byte msgType;
    public byte[] msgData;

    /**
     * msgData starts as an empty array, not null.
     */
    public MsgItem() {
        this.msgData = new byte[0];
    }

    public final String getClassName() {
        return "KQQ.MsgItem";
    }

    public final boolean equals(Object otherObj) {
        MsgItem other = (MsgItem) otherObj;
        return StructUtil.valuesEqual(this.msgType, other.msgType) && StructUtil.valuesEqual(this.msgData, other.msgData);
    }

    /**
     * Tags 0 and 1 must match readFrom. Both fields are required when reading.
     */
    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.msgType, 0);
        os.write(this.msgData, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.msgType = is.read(this.msgType, 0, true);
        this.msgData = new byte[0];
        this.msgData = is.readBytes(1, true);
    }
}
