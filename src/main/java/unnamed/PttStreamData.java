package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * One voice chunk. As DataSender fills it, type is 1 on the final chunk and flag carries the index
 * or count passed in. Tags 0 to 3 are all required when reading.
 */
public final class PttStreamData extends JceStructBase {
    public int index;
    public byte type;
    public short flag;
    public byte[] data;

    public PttStreamData() {
        this.data = new byte[0];
    }

    public final String getClassName() {
        return "KQQ.PttStreamData";
    }

    public final boolean equals(Object otherObj) {
        PttStreamData other = (PttStreamData) otherObj;
        return StructUtil.valuesEqual(this.index, other.index)
                && StructUtil.valuesEqual(this.type, other.type)
                && StructUtil.valuesEqual(this.flag, other.flag)
                && StructUtil.valuesEqual(this.data, other.data);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.index, 0);
        os.write(this.type, 1);
        os.write(this.flag, 2);
        os.write(this.data, 3);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.index = is.read(this.index, 0, true);
        this.type = is.read(this.type, 1, true);
        this.flag = is.read(this.flag, 2, true);
        this.data = new byte[0];
        this.data = is.readBytes(3, true);
    }
}
