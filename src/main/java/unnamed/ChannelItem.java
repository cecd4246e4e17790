package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Element type of ChannelInfo's item list. No field of it is known, so it writes nothing and a
 * reader skips whatever fields an item carries.
 */
public final class ChannelItem extends JceStructBase {
    public final String getClassName() {
        return "QQPIM.ChannelItem";
    }

    /**
     * All items are equal, since none holds a field.
     */
    public final boolean equals(Object o) {
        return o instanceof ChannelItem;
    }

    /**
     * An item is written as an empty struct.
     */
    public final void writeTo(JceOutputStream os) throws IOException {
    }

    public final void readFrom(JceInputStream is) throws EOFException {
    }
}
