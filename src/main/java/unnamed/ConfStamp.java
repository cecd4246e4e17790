/*
 * Holds a short version and an int timestamp under the name KQQ.ConfStamp. writeTo puts them at
 * tags 0 and 1, and readFrom takes them back in the same order, with both tags required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ConfStamp extends JceStructBase {
    private short version;
    private int timestamp;

    @Override
    public final String getClassName() {
        return "KQQ.ConfStamp";
    }

    @Override
    public final boolean equals(final Object o) {
        final ConfStamp conf = (ConfStamp) o;
        // Two stamps are equal only when both the version and the timestamp match.
        return StructUtil.valuesEqual(this.version, conf.version) && StructUtil.valuesEqual(this.timestamp, conf.timestamp);
    }

    @Override
    public final void writeTo(final JceOutputStream oos) throws IOException {
        oos.write(this.version, 0);
        oos.write(this.timestamp, 1);
    }

    @Override
    public final void readFrom(final JceInputStream in) throws EOFException {
        this.version = in.read(this.version, 0, true);
        this.timestamp = in.read(this.timestamp, 1, true);
    }
}
