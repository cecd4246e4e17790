/*
 * Holds a Jce-encoded channel record. writeTo puts the name, id and flag at tags 0 to 2, and puts
 * the description and item list at tags 3 and 4 only when they are non-null. readFrom reads the
 * same tags back and treats only tag 0 as required.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class ChannelInfo extends JceStructBase {
    public String channelName;
    public int channelId;
    private int channelFlag;
    private String channelDesc;
    private Vector channelItems = null;

    public final String getClassName() {
        return "QQPIM.ChannelInfo";
    }

    public ChannelInfo() {
        this.channelName = "";
        this.channelId = 0;
        this.channelDesc = "";
    }

    public final boolean equals(Object o) {
        ChannelInfo other = (ChannelInfo) o;
        return this.channelName.equals(other.channelName) && StructUtil.valuesEqual(this.channelId, other.channelId) && StructUtil.valuesEqual(this.channelFlag, other.channelFlag) && this.channelDesc.equals(other.channelDesc) && this.channelItems.equals(other.channelItems);
    }

    public final void writeTo(JceOutputStream bos) throws IOException {
        bos.write(this.channelName, 0);
        bos.write(this.channelId, 1);
        bos.write(this.channelFlag, 2);
        if (this.channelDesc != null) {
            bos.write(this.channelDesc, 3);
        }
        if (this.channelItems != null) {
            bos.write(this.channelItems, 4);
        }
    }

    public final void readFrom(JceInputStream bis) throws EOFException {
        this.channelName = bis.read(this.channelName, 0, true);
        // A missing tag 1 gives 0 rather than keeping the current id.
        this.channelId = bis.read(0, 1, false);
        this.channelFlag = bis.read(this.channelFlag, 2, false);
        this.channelDesc = bis.read(this.channelDesc, 3, false);
        // The one-element list tells the reader to decode the elements of tag 4 as ChannelItem,
        // and the decoded list replaces it.
        this.channelItems = new Vector();
        this.channelItems.addElement(new ChannelItem());
        this.channelItems = (Vector) bis.read(this.channelItems, 4, false);
    }
}
