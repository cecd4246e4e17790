package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * One usage counter of the report: id at tag 0, count at tag 1, time at tag 2, all required.
 */
public final class CacheEntry extends JceStructBase {
    public int id;
    public int count;
    public long time;

    public final String getClassName() {
        return "QQPIM.CacheEntry";
    }

    /**
     * The cast makes a non-CacheEntry argument throw ClassCastException and null throw
     * NullPointerException.
     */
    public final boolean equals(Object o) {
        CacheEntry other = (CacheEntry) o;
        return StructUtil.valuesEqual(this.id, other.id) && StructUtil.valuesEqual(this.count, other.count)
                && StructUtil.valuesEqual(this.time, other.time);
    }

    /**
     * Tags must match readFrom.
     */
    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.id, 0);
        os.write(this.count, 1);
        os.write(this.time, 2);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        // Each field is required, so a missing tag fails the read.
        this.id = is.read(this.id, 0, true);
        this.count = is.read(this.count, 1, true);
        this.time = is.read(this.time, 2, true);
    }
}
