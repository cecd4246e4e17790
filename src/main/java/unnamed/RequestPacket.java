/*
 * Holds a request envelope: protocol version, packet and message type, request id, servant and
 * function names, a payload byte array, a timeout and two string maps. The fields are written and
 * read at tags 1 to 10 in that order.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class RequestPacket extends JceStructBase {
    public short version = 0;

    private byte packetType;

    private int messageType;

    public int requestId;

    public String servantName;

    public String funcName;

    private int timeout;
    private Hashtable context;
    private Hashtable status;

    public byte[] buffer;

    /**
     * Strings and maps start empty rather than null; buffer is not set here.
     */
    public RequestPacket() {
        this.packetType = 0;
        this.messageType = 0;
        this.requestId = 0;
        this.servantName = "";
        this.funcName = "";
        this.timeout = 0;
        this.context = new Hashtable();
        this.status = new Hashtable();
    }

    @Override
    public final boolean equals(final Object o) {
        return false;
    }

    @Override
    public final void writeTo(final JceOutputStream oos) throws IOException {
        // Tags start at 1; no field is written at tag 0.
        oos.write(this.version, 1);
        oos.write(this.packetType, 2);
        oos.write(this.messageType, 3);
        oos.write(this.requestId, 4);
        oos.write(this.servantName, 5);
        oos.write(this.funcName, 6);
        oos.write(this.buffer, 7);
        oos.write(this.timeout, 8);
        oos.write(this.context, 9);
        oos.write(this.status, 10);
    }

    @Override
    public final void readFrom(final JceInputStream in) throws EOFException {
        // Each field is reset to its default before its read, and every tag from 1 to 10 is
        // required.
        this.version = 0;
        this.version = in.read(this.version, 1, true);
        this.packetType = 0;
        this.packetType = in.read(this.packetType, 2, true);
        this.messageType = 0;
        this.messageType = in.read(this.messageType, 3, true);
        this.requestId = 0;
        this.requestId = in.read(this.requestId, 4, true);
        this.servantName = "";
        this.servantName = in.read(this.servantName, 5, true);
        this.funcName = "";
        this.funcName = in.read(this.funcName, 6, true);
        this.buffer = new byte[1];
        this.buffer[0] = 0;
        this.buffer = in.readBytes(7, true);
        this.timeout = 0;
        this.timeout = in.read(this.timeout, 8, true);
        (this.context = new Hashtable()).put("", "");
        this.context = (Hashtable) in.read(this.context, 9, true);
        (this.status = new Hashtable()).put("", "");
        this.status = (Hashtable) in.read(this.status, 10, true);
    }

    @Override
    public final String getClassName() {
        return "com.qq.taf.RequestPacket";
    }
}
