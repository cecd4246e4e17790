package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named values in a RequestPacket envelope: each put value is encoded at tag 0 on its own, and the
 * map of name to those bytes is the packet's buffer.
 */
public final class JceCodec {
    private RequestPacket packet = new RequestPacket();
    private Hashtable values = new Hashtable();
    private String encodeName = "UTF-8";

    public JceCodec() {
        // Every packet this codec writes carries version 2.
        packet.version = 2;
    }

    public final void setServerName(String name) {
        packet.servantName = name;
    }

    public final void setFuncName(String name) {
        packet.funcName = name;
    }

    public final void setRequestId(int id) {
        packet.requestId = id;
    }

    public final void setEncodeName(String name) {
        encodeName = name;
    }

    public final void put(String name, Object value) throws IOException {
        // Each value is encoded alone at tag 0, so getByName can decode it later against a
        // template of the caller's choosing.
        JceOutputStream out = new JceOutputStream();
        out.encodeName = encodeName;
        if (value instanceof JceStructBase) {
            out.write((JceStructBase) value, 0);
        } else if (value instanceof Vector) {
            out.write((Vector) value, 0);
        } else {
            throw new AppException("cannot put " + name);
        }
        values.put(name, out.toByteArray());
    }

    public final byte[] encode() throws IOException {
        JceOutputStream out = new JceOutputStream();
        out.encodeName = encodeName;
        // The name-to-bytes map becomes the packet buffer, and only then is the whole packet
        // written.
        out.write(values, 0);
        packet.buffer = out.toByteArray();
        out = new JceOutputStream();
        out.encodeName = encodeName;
        packet.writeTo(out);
        return out.toByteArray();
    }

    /**
     * On failure the codec stays as it was: no values and an empty function name for a new one.
     */
    public final void decode(byte[] data) throws IOException {
        try {
            JceInputStream in = new JceInputStream(data);
            in.encodeName = encodeName;
            RequestPacket p = new RequestPacket();
            p.readFrom(in);
            in = new JceInputStream(p.buffer);
            // Only the entry's types count: keys are read as String, values as byte[].
            Hashtable template = new Hashtable();
            template.put("", new byte[0]);
            // values and packet are replaced only after every read has succeeded.
            values = (Hashtable) in.read(template, 0, true);
            packet = p;
        } catch (RuntimeException e) {
            // EOFException passes through as it is; ProtocolException and other runtime failures
            // become IOException.
            throw new IOException(e.toString());
        }
    }

    /**
     * Reads the value put under name into template; null when there is no such value.
     */
    public final JceStructBase getByName(JceStructBase template, String name) throws WrappedException {
        byte[] data = (byte[]) values.get(name);
        if (data == null) {
            return null;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.encodeName = encodeName;
            // Any failure, in the data or from a template of the wrong type, is wrapped so callers
            // handle one exception type.
            return in.read(template, 0, true);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public final String getFuncName() {
        return packet.funcName;
    }
}
