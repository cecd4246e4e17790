/*
 * Models one chat message and converts it to and from a flat byte form using DataOutputStream and
 * DataInputStream. toBytes writes five ints, four longs, the params joined by "!", three strings,
 * a length-prefixed data block and the key. fromBytes reads the same fields in the same order, so
 * the two methods must always change together. getKey rebuilds the key from msgId and sourceId on
 * every call. toBytes stores whichever key was last built by getKey or read by fromBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChatMessage {


    private int type, subType, reserved, level, state;
    /**
     * msgId starts at -1 rather than 0, so a message that never gets an id carries -1 in both its
     * key and its bytes.
     */
    private long sourceId, time, replyTime, msgId = -1;
    private String[] params;
    private String content = "", sender = "", extra = "";
    private int length; // byte array length
    private byte[] data;
    private String key = "";

    public final int getLength() {
        return this.length;
    }

    public final long getReplyTime() {
        return this.replyTime;
    }

    public final void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public final long getSourceId() {
        return this.sourceId;
    }

    public final void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getSubType() {
        return this.subType;
    }

    public final void setSubType(int subType) {
        this.subType = subType;
    }

    public final String[] getParams() {
        return this.params;
    }

    public final void setParams(String[] params) {
        this.params = params;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * A null or empty array keeps the previous length, so getLength can differ from
     * getData().length.
     */
    public final void setData(byte[] data) {
        this.data = data;
        if (data != null && data.length > 0) {
            this.length = data.length;
        }
    }

    public final long getTime() {
        return this.time;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getState() {
        return this.state;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final long getMsgId() {
        return msgId;
    }

    public final void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Builds, for example, msg_5_42 from msgId 5 and sourceId 42, and caches it in key, which
     * toBytes writes out.
     */
    public final String getKey() {
        StringBuffer buffer = new StringBuffer("msg_");
        this.key = buffer.append(msgId).append("_").append(sourceId).toString();

        return key;
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteStream;
        DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());

        out.writeInt(type);
        out.writeInt(subType);
        out.writeInt(reserved);
        out.writeInt(level);
        out.writeInt(state);
        out.writeLong(sourceId);
        // A zero time is stamped with the current clock at the first serialization and kept, so
        // later toBytes calls reuse it.
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        out.writeLong(time);

        // replyTime is written only for state 1 with a positive replyTime; otherwise time fills
        // that slot, so a message read back then has replyTime equal to time.
        if (state == 1 && replyTime > 0) {
            out.writeLong(replyTime);
        } else {
            out.writeLong(time);
        }

        out.writeLong(msgId);

        String paramStr = "";
        // Params are joined with "!", so a param containing "!" splits into extra parts when read
        // back. No params (null or an empty array) are written as an empty string.
        if (params != null && params.length > 1) {
            paramStr = new StringBuffer(String.valueOf(paramStr)).append(params[0]).toString();
            // For {"a", "b", "c"} the loop extends "a" to "a!b!c".
            for (int i = 1; i < params.length; ++i) {
                paramStr = new StringBuffer(String.valueOf(paramStr)).append("!").append(params[i]).toString();
            }
        } else if (params != null && params.length == 1) {
            paramStr = params[0];
        }

        // writeUTF puts a two-byte length before the text, so each string is limited to 65535
        // encoded bytes and throws beyond that.
        out.writeUTF(paramStr);
        out.writeUTF(content);
        out.writeUTF(sender);
        out.writeUTF(extra);
        // The length written is that of the data written, as fromBytes reads that many bytes
        // back; the length field outlives dropped data (setData(null)) for the size shown.
        out.writeInt(data == null ? 0 : data.length);
        if (data != null && data.length != 0) {
            out.write(data);
        }

        out.writeUTF(key);
        // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
        // everything written.
        byteStream.close();
        out.close();

        return byteStream.toByteArray();
    }

    /**
     * Returns Object, so callers cast the result to ChatMessage. Each read call must match the
     * order in toBytes, and a truncated array ends in EOFException from the read calls.
     */
    public static Object fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(byteStream);
        ChatMessage message = new ChatMessage();

        message.type = in.readInt();
        message.subType = in.readInt();
        message.reserved = in.readInt();
        message.level = in.readInt();
        message.state = in.readInt();
        message.sourceId = in.readLong();
        message.time = in.readLong();
        message.replyTime = in.readLong();
        message.msgId = in.readLong();
        // splitParams turns an empty string back into a zero-length array rather than null.
        message.splitParams(in.readUTF());

        message.content = in.readUTF();
        message.sender = in.readUTF();
        message.extra = in.readUTF();
        int dataLength = message.length = in.readInt();
        byte[] buffer = new byte[dataLength];
        in.read(buffer, 0, dataLength);
        // For a zero-length buffer, setData leaves length as just read, which is 0 here.
        message.setData(buffer);
        message.key = in.readUTF();

        byteStream.close();
        in.close();

        return message;
    }

    /**
     * Splits on every "!", so "a!!b" gives {"a", "", "b"} and "a!" gives {"a", ""}; null or empty
     * text gives an empty array.
     */
    private void splitParams(String text) {
        String separator = "!";

        Vector parts;
        if (text != null && !text.equals("")) {
            parts = new Vector();

            while (text.indexOf(separator) != -1) {
                int index = text.indexOf(separator);
                String part = text.substring(0, index);
                parts.addElement(part);
                text = text.substring(index + separator.length());
            }

            parts.addElement(text);
        } else {
            parts = new Vector();
        }

        this.params = new String[parts.size()];


        for (int i = 0; i < parts.size(); ++i) {
            this.params[i] = (String) parts.elementAt(i);
        }
    }
}
