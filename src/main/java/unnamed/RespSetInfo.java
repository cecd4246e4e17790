/*
 * Response structure holding only a header at Jce tag 0, which readFrom requires and writeTo
 * always writes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RespSetInfo extends JceStructBase
{
    public RespHeader header = new RespHeader();

    public final String getClassName()
    {
        return "KQQ.RespSetInfo";
    }

    public final boolean equals(Object obj)
    {
        RespSetInfo other = (RespSetInfo)obj;
        return this.header.equals(other.header);    }

    public final void writeTo(JceOutputStream os) throws IOException
    {
        os.write(header, 0);
    }

    public final void readFrom(JceInputStream istream) throws EOFException
    {
        // A fresh header is passed to read, then replaced by the returned one.
        header = new RespHeader();
        header = (RespHeader)istream.read(header, 0, true);
    }
}
