package unnamed;

import java.util.Vector;

/**
 * The cached messages of one conversation; timestamp is the conversation id (MessageRecord
 * timestamp, ChatMessage msgId).
 */
public final class MessageGroup {

    public long timestamp;
    private Vector messages = new Vector();

    public final Vector getMessages() {
        return messages;
    }

    /**
     * Replaces the vector itself, so a vector fetched earlier from getMessages no longer belongs
     * to this group.
     */
    public final void setMessages(Vector messages) {
        this.messages = messages;
    }
}
