package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Profile update: header at tag 0 and a required list of InfoItem at tag 1.
 */
public final class ReqSetInfo extends JceStructBase {
    public RequestHeader header = new RequestHeader();
    public Vector items = null;

    public final String getClassName() {
        return "KQQ.ReqSetInfo";
    }

    public final boolean equals(Object o) {
        ReqSetInfo other = (ReqSetInfo) o;
        return this.header.equals(other.header) && this.items.equals(other.items);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
        // The check runs after the header has been written, so a throw leaves the header in os.
        if (this.items == null) {
            throw new RuntimeException("require field is null");
        }
        os.write(this.items, 1);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.header = new RequestHeader();
        this.header = (RequestHeader) is.read(this.header, 0, true);
        // The sample element fixes the element type as InfoItem.
        this.items = new Vector();
        // The sample element tells the reader the element type.
        this.items.addElement(new InfoItem());
        // The decoded list replaces the sample vector.
        this.items = (Vector) is.read(this.items, 1, true);
    }
}
