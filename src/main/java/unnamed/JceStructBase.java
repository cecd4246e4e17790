/*
 * Abstract base for structures that write themselves field by field to a JceOutputStream and read
 * themselves back from a JceInputStream.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public abstract class JceStructBase {

    public String getClassName() {
        return "com.qq.taf.jce.JceStruct";
    }

    public abstract void writeTo(JceOutputStream out) throws IOException;

    public abstract void readFrom(JceInputStream in) throws EOFException;
}
