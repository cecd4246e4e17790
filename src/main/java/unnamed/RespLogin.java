package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Login reply: header at tag 0, uin at 1, nickname at 2, and at tag 3 an optional list of Integer
 * whose first element is the heartbeat interval in seconds. items is null when tag 3 is absent.
 */
public final class RespLogin extends JceStructBase {
    public RespHeader header = new RespHeader();
    public long uin;
    public String nickname = "";
    public Vector items = null;

    public final String getClassName() {
        return "KQQ.RespLogin";
    }

    public final boolean equals(Object o) {
        RespLogin other = (RespLogin) o;
        return this.header.equals(other.header) && StructUtil.valuesEqual(this.uin, other.uin)
                && this.nickname.equals(other.nickname) && this.items.equals(other.items);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.header, 0);
        os.write(this.uin, 1);
        os.write(this.nickname, 2);
        // Tag 3 is left out when items is null, and readFrom turns the absent tag back into null.
        if (this.items != null) {
            os.write(this.items, 3);
        }
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.header = new RespHeader();
        this.header = (RespHeader) is.read(this.header, 0, true);
        this.uin = is.read(this.uin, 1, true);
        this.nickname = is.read(this.nickname, 2, true);
        // The sample element gives the element type; the sample list itself comes back when the
        // tag is absent.
        Vector sample = new Vector();
        // An Integer sample makes every decoded element an Integer.
        sample.addElement(new Integer(0));
        this.items = (Vector) is.read(sample, 3, false);
        // Tests for identity, not equality: only the untouched sample itself means the tag was
        // absent.
        if (this.items == sample) {
            this.items = null;
        }
    }
}
