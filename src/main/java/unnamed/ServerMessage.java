/*
 * Struct of a RequestHeader, a ClientBody and a one-byte kind, serialized at tags 0, 1 and 2.
 * getClassName names it KQQ.SvrMsg.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class ServerMessage extends JceStructBase
{
    private RequestHeader header;//RequestHeader
    public ClientBody body;//ClientBody
    public byte kind;

    public ServerMessage()
    {
        header = new RequestHeader();
        body = new ClientBody();
    }

    public final String getClassName()
    {
        return "KQQ.SvrMsg";
    }

    /**
     * The cast is unchecked, as in ClientMsgReq. The result is true only when header, body and
     * kind all match, with kind compared through StructUtil.valuesEqual.
     */
    public final boolean equals(Object obj)
    {
        ServerMessage servermsg = (ServerMessage)obj;
        if(header.equals(servermsg.header))
        {
            if(body.equals(servermsg.body) && StructUtil.valuesEqual(kind, servermsg.kind))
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
        jceoutputstream.write(kind, 2);
    }

    public final void readFrom(JceInputStream jceinputstream)
            throws EOFException
    {
        header = new RequestHeader();
        header = (RequestHeader)jceinputstream.read(header, 0, true);
        body = new ClientBody();
        body = (ClientBody)jceinputstream.read(body, 1, true);
        // Tags 0 and 1 are read as required, but kind is read with required set to false.
        kind = jceinputstream.read(kind, 2, false);
    }
}
