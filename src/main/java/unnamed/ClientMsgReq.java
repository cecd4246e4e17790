/*
 * Request struct that pairs a RequestHeader with a ClientBody and serializes them through the Jce
 * streams, with the header at tag 0 and the body at tag 1. getClassName names it KQQ.ClientMsg.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ClientMsgReq extends JceStructBase
{

    public RequestHeader header;
    public ClientBody body;

    public ClientMsgReq()
    {
        header = new RequestHeader();
        body = new ClientBody();
    }

    public final String getClassName()
    {
        return "KQQ.ClientMsg";
    }

    /**
     * The cast is unchecked, so an argument of another type throws ClassCastException and null
     * throws NullPointerException. The result is true only when both header and body are equal.
     */
    public final boolean equals(Object obj)
    {
        ClientMsgReq clientmsgreq = (ClientMsgReq)obj;
        if(header.equals(clientmsgreq.header))
        {
            if(body.equals(clientmsgreq.body))
            {
                return true;
            }
        }
        return false;
    }

    public final void writeTo(JceOutputStream jceoutputstream)
            throws IOException
    {
        jceoutputstream.write(header, 0);
        jceoutputstream.write(body, 1);
    }

    public final void readFrom(JceInputStream jceinputstream)
            throws EOFException
    {
        // Both tags are read as required. A new instance goes into each read call, and the
        // returned object replaces the field.
        header = new RequestHeader();
        header = (RequestHeader)jceinputstream.read(header, 0, true);
        body = new ClientBody();
        body = (ClientBody)jceinputstream.read(body, 1, true);
    }
}
