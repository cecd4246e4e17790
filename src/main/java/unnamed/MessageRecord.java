package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One conversation header, one record of "micro_conversation". The timestamp is the conversation
 * id: it is stamped unique and non-zero at construction and becomes the msgId of its messages.
 * Record layout: UTF from, UTF content, int target count, UTF per target, int type, int mode,
 * long timestamp. The unread status is kept in memory only.
 */
public final class MessageRecord {

    private static long lastStamp = 0;

    private String from = "", content = "";
    private String[] targets = new String[0];
    private int type, mode;
    private long timestamp;
    /**
     * Unread message count.
     */
    public int unreadCount;
    /**
     * Neither this field nor unreadCount is written by toBytes, so both start fresh when a record
     * is read back.
     */
    public String matchedId = "";

    public MessageRecord() {
        timestamp = nextStamp();
    }

    public MessageRecord(String from, String content, String[] targets, int type, int mode) {
        this();
        this.from = from;
        this.content = content;
        // The array is kept as passed, so later changes the caller makes to it show in the record.
        this.targets = targets;
        this.type = type;
        this.mode = mode;
    }

    /**
     * Stamps strictly increase across calls. If the clock has not moved on or went back, the last
     * stamp plus one is used, so two calls within millisecond 1000 give 1000 and 1001.
     */
    private static synchronized long nextStamp() {
        long now = System.currentTimeMillis();
        lastStamp = now > lastStamp ? now : lastStamp + 1;
        return lastStamp;
    }

    public final int getType() {
        return type;
    }

    public final int getMode() {
        return mode;
    }

    public final String getContent() {
        return content;
    }

    public final String[] getTargets() {
        return targets;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        // A null from, content or target makes writeUTF throw NullPointerException. Each string
        // must also encode to at most 65535 bytes, or UTFDataFormatException is thrown.
        out.writeUTF(from);
        out.writeUTF(content);
        out.writeInt(targets.length);
        for (int i = 0; i < targets.length; i++) {
            out.writeUTF(targets[i]);
        }
        out.writeInt(type);
        out.writeInt(mode);
        out.writeLong(timestamp);
        out.close();
        return byteStream.toByteArray();
    }

    /**
     * The field order must match toBytes exactly, since the layout has no tags or lengths besides
     * the target count.
     */
    public static Object fromBytes(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        // The constructor draws a fresh stamp that is overwritten below, so every read still
        // advances lastStamp.
        MessageRecord record = new MessageRecord();
        record.from = in.readUTF();
        record.content = in.readUTF();
        // A negative stored count throws NegativeArraySizeException rather than IOException.
        record.targets = new String[in.readInt()];
        for (int i = 0; i < record.targets.length; i++) {
            record.targets[i] = in.readUTF();
        }
        record.type = in.readInt();
        record.mode = in.readInt();
        record.timestamp = in.readLong();
        in.close();
        return record;
    }
}
