package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * JCE struct for "KQQ.RespSetInfo" holding only a header at tag 0.
 */
public final class RespSetInfo extends JceStructBase
{
    public RespHeader payload = new RespHeader();

    public final String getClassName()
    {
        return "KQQ.RespSetInfo";
    }

    public final boolean equals(Object obj)
    {
        // Throws ClassCastException when obj is another type, and NullPointerException when obj is
        // null.
        RespSetInfo other = (RespSetInfo)obj;
        return this.payload.equals(other.payload);    }

    public final void writeTo(JceOutputStream os) throws IOException
    {
        os.write(payload, 0);
    }

    public final void readFrom(JceInputStream istream) throws EOFException
    {
        payload = new RespHeader();
        // Tag 0 is required; the fresh RespHeader passed in gives the type to decode into.
        payload = (RespHeader)istream.read(payload, 0, true);
    }
}
