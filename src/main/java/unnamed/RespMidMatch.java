/*
 * Reply struct for an id match: a RespHeader at tag 0, required when read, and a Vector of ids at
 * tag 1, optional, written only when present.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class RespMidMatch extends JceStructBase {
    public RespMidMatch() {
        this.midList = null;
        this.header = new RespHeader();
    }

    public boolean equals(final Object o) {
        final RespMidMatch respMidMatch = (RespMidMatch)o;
        return this.header.equals(respMidMatch.header) && this.midList.equals(respMidMatch.midList);
    }

    public String getClassName() {
        return "KQQ.RespMIDMatch";
    }

    public void readFrom(final JceInputStream jceInputStream) throws EOFException {
        this.header = new RespHeader();
        this.header = (RespHeader)jceInputStream.read(this.header, 0, true);
        // sample element tells the reader the element type
        (this.midList = new Vector()).addElement(new Long(0L));
        // Tag 1 is read as optional, so a reply with no ids can still be read.
        this.midList = (Vector)jceInputStream.read(this.midList, 1, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) throws IOException {
        jceOutputStream.write(this.header, 0);
        // A null list leaves tag 1 out; the constructor starts the list as null.
        if (this.midList != null) {
            jceOutputStream.write(this.midList, 1);
        }
    }

    public RespHeader header;
    public Vector midList;
}
