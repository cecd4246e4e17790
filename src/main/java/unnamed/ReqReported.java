/*
 * Holds a Jce-encoded report request with seven fields at tags 0 to 6, written and read in tag
 * order. readFrom treats tags 0 to 3 as required and tags 4 to 6 as optional. writeTo skips
 * reportExtra only when it is null. The constructor starts every string as empty, and the two
 * shorts are the only non-string fields after resultCode.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ReqReported extends JceStructBase {
    public int resultCode;
    public String reportId;
    public String reportTag;
    public String reportData;
    public String reportExtra;
    public short screenWidth;
    public short screenHeight;

    public final String getClassName() {
        return "KQQ.ReqReported";
    }

    public ReqReported() {
        this.reportId = "";
        this.reportTag = "";
        this.reportData = "";
        this.reportExtra = "";
    }

    public final boolean equals(Object o) {
        ReqReported other = (ReqReported) o;
        return StructUtil.valuesEqual(this.resultCode, other.resultCode) && this.reportId.equals(other.reportId) && this.reportTag.equals(other.reportTag) && this.reportData.equals(other.reportData) && this.reportExtra.equals(other.reportExtra) && StructUtil.valuesEqual(this.screenWidth, other.screenWidth) && StructUtil.valuesEqual(this.screenHeight, other.screenHeight);
    }

    public final void writeTo(JceOutputStream bos) throws IOException {
        bos.write(this.resultCode, 0);
        bos.write(this.reportId, 1);
        bos.write(this.reportTag, 2);
        bos.write(this.reportData, 3);
        // reportExtra is the only field left out when null; the other strings are always written.
        if (this.reportExtra != null) {
            bos.write(this.reportExtra, 4);
        }
        bos.write(this.screenWidth, 5);
        bos.write(this.screenHeight, 6);
    }

    public final void readFrom(JceInputStream bis) throws EOFException {
        this.resultCode = bis.read(this.resultCode, 0, true);
        this.reportId = bis.read(this.reportId, 1, true);
        this.reportTag = bis.read(this.reportTag, 2, true);
        this.reportData = bis.read(this.reportData, 3, true);
        // Optional reads pass the current value as the default, so a missing tag leaves the field
        // as it was.
        this.reportExtra = bis.read(this.reportExtra, 4, false);
        this.screenWidth = bis.read(this.screenWidth, 5, false);
        this.screenHeight = bis.read(this.screenHeight, 6, false);
    }
}
