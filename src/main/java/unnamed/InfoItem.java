package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * One profile value: type at tag 0 (0 is the display name) and value at tag 1, both required.
 */
public final class InfoItem extends JceStructBase {
    public byte type;
    /**
     * Empty rather than null, so writeTo works before any read.
     */
    public byte[] value = new byte[0];

    public final String getClassName() {
        return "KQQ.InfoItem";
    }

    public final boolean equals(Object o) {
        InfoItem other = (InfoItem) o;
        return StructUtil.valuesEqual(this.type, other.type) && StructUtil.valuesEqual(this.value, other.value);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.type, 0);
        os.write(this.value, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.type = is.read(this.type, 0, true);
        // Required, so a missing tag 1 throws instead of leaving value null.
        this.value = is.readBytes(1, true);
    }
}
