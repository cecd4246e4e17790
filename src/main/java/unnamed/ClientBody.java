package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * One message: tags 0 to 4 are required; data at tag 5 is written only when non-null and reads
 * as an empty array when absent.
 */
public final class ClientBody extends JceStructBase {
    public short type;
    public int seq;
    public long toUin;
    public long fromUin;
    public int time;
    /**
     * Defaults to an empty array, so tag 5 is written unless data is set to null.
     */
    public byte[] data = new byte[0];

    public final String getClassName() {
        return "KQQ.MsgInfo";
    }

    public final boolean equals(Object o) {
        // The cast throws ClassCastException for a non-ClientBody argument and
        // NullPointerException for null.
        ClientBody other = (ClientBody) o;
        return StructUtil.valuesEqual(this.type, other.type) && StructUtil.valuesEqual(this.seq, other.seq)
                && StructUtil.valuesEqual(this.toUin, other.toUin) && StructUtil.valuesEqual(this.fromUin, other.fromUin)
                && StructUtil.valuesEqual(this.time, other.time) && StructUtil.valuesEqual(this.data, other.data);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.type, 0);
        os.write(this.seq, 1);
        os.write(this.toUin, 2);
        os.write(this.fromUin, 3);
        os.write(this.time, 4);
        // With null data tag 5 is left out. readFrom then gives an empty array, so null and empty
        // data read back alike.
        if (this.data != null) {
            os.write(this.data, 5);
        }
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.type = is.read(this.type, 0, true);
        this.seq = is.read(this.seq, 1, true);
        this.toUin = is.read(this.toUin, 2, true);
        this.fromUin = is.read(this.fromUin, 3, true);
        this.time = is.read(this.time, 4, true);
        byte[] b = is.readBytes(5, false);
        // data is never null after a read.
        this.data = b == null ? new byte[0] : b;
    }
}
