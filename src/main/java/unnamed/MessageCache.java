/*
 * Keeps the in-memory conversation list (MessageRecord entries keyed by timestamp), the loaded
 * message groups (a MessageGroup timestamp matches its messages' msgId) and a running unread
 * total. findGroup loads groups lazily from ConversationStore, and addMessage, removeMessage and
 * updateMessage keep them current. Changes to unread counts adjust totalCount and notify the
 * listener. Most changes also reload the chat list screen or refresh an open ChatScreen.
 * setListener must run before any unread change, because the listener is called without a null
 * check.
 */
package unnamed;

import com.tencent.AppController;
import java.util.Vector;

public final class MessageCache {

    public ItemList entries;
    private Vector groups;
    private ConversationStore dataManager;
    private ChatListener listener;
    private int totalCount;
    private static MessageCache instance = null;
    /**
     * Used only to guard creation of the single instance in getInstance.
     */
    private static Object lock = new Object();

    /**
     * Replaces entries with the stored conversations; totalCount is left unchanged.
     */
    public final void refresh() {
        entries = ConversationStore.loadConversations();
    }

    /**
     * When several entries match, the last one wins. With no match the id stays 0, so the group
     * cache and the new group are keyed on 0. A new group is keyed on the matched id even when no
     * stored message belongs to it yet.
     */
    public final MessageGroup findGroup(String key, String[] params) {
        System.out.println("Cache hit... ");
        long matchedId = 0;

        for (int i = 0; i < entries.size(); ++i) {
            MessageRecord record = (MessageRecord) entries.elementAt(i);
            // Matches in either direction: key as the record's content with equal target arrays,
            // or key as its first target with params[0] as its content. This needs a non-empty
            // params and at least one target on every record.
            if ((key.equals(record.getContent()) && CommonUtil.arraysEqual(params, record.getTargets())) || (record.getTargets()[0].equals(key) && params[0].equals(record.getContent()))) {
                matchedId = record.getTimestamp();
            }
        }

        // A group already built for this id is returned as is, without reading storage again.
        for (int i = 0; i < groups.size(); ++i) {
            MessageGroup group;
            if ((group = (MessageGroup) groups.elementAt(i)).timestamp == matchedId) {
                return group;
            }
        }

        ItemList stored = ConversationStore.loadMessages();
        MessageGroup newGroup = new MessageGroup();
        newGroup.timestamp = matchedId;
        Vector messages = new Vector();

        for (int i = 0; i < stored.size(); ++i) {
            ChatMessage message;
            (message = (ChatMessage) stored.elementAt(i)).setData(null);
            if (message.getMsgId() == matchedId) {
                messages.addElement(message);
                // Every match calls setMessages again with the same Vector; with no match,
                // setMessages is never called here.
                newGroup.setMessages(messages);
            }
        }

        groups.addElement(newGroup);
        return newGroup;
    }

    /**
     * Adds the message to the first loaded group whose timestamp equals its msgId; with no such
     * group it is not stored in memory, though it may still be counted as unread below.
     */
    public final void addMessage(ChatMessage msg) {
        for (int i = 0; i < this.groups.size(); ++i) {
            MessageGroup group;
            if ((group = (MessageGroup) this.groups.elementAt(i)).timestamp == msg.getMsgId()) {
                group.getMessages().addElement(msg);
                break;
            }
        }

        Scene scene = AppController.getInstance().mainCanvas.getCurrentScene();
        // State 1 counts as unread unless its conversation is the one open in ChatScreen; any
        // other state only refreshes an open chat view.
        if (msg.getState() == 1) {
            for (int i = 0; i < this.entries.size(); ++i) {
                MessageRecord record = (MessageRecord) this.entries.elementAt(i);
                // Only the first record with this timestamp counts; with no record, a state 1
                // message is neither counted nor shown.
                if (msg.getMsgId() == record.getTimestamp()) {
                    if (scene instanceof ChatScreen) {
                        long openId;
                        if ((openId = ((ChatScreen) scene).lastId) != 0L && openId == record.getTimestamp()) {
                            // the conversation is already on screen
                            AppController.getInstance().getChatScreen().refresh();
                            return;
                        }
                        record.unreadCount++;
                        ++this.totalCount;

                        AppController.getInstance().getChatListScreen().reload();
                        this.listener.onUnreadMessage();
                        return;
                    }
                    // Same counting as the ChatScreen branch, for any other scene.
                    record.unreadCount++;
                    ++this.totalCount;
                    AppController.getInstance().getChatListScreen().reload();
                    this.listener.onUnreadMessage();
                    return;
                }
            }
        } else if (scene instanceof ChatScreen) {
            AppController.getInstance().getChatScreen().refresh();
        }
    }


    /**
     * Removes at most one message per group, the first whose rebuilt key (msg_msgId_sourceId)
     * equals key; calling getKey also overwrites the stored key of each message it scans.
     */
    public final void removeMessage(String key, boolean refresh) {
        for (int i = 0; i < this.groups.size(); ++i) {
            MessageGroup group = (MessageGroup) this.groups.elementAt(i);
            for (int j = 0; j < group.getMessages().size(); ++j) {
                if (((ChatMessage) group.getMessages().elementAt(j)).getKey().equals(key)) {
                    group.getMessages().removeElementAt(j);
                    break;
                }
            }
        }

        // Only an open chat is refreshed, as in removeEntry; ChatScreen has no account before one
        // was opened.
        if (refresh && AppController.getInstance().mainCanvas.getCurrentScene() instanceof ChatScreen) {
            AppController.getInstance().getChatScreen().refresh();
        }
    }

    /**
     * Adds without checking for duplicates, so two records can share a timestamp; findGroup then
     * uses the last one.
     */
    public final void addEntry(MessageRecord record) {
        this.entries.add(record);
        AppController.getInstance().getChatListScreen().reload();
    }

    /**
     * Removes only the first record with the record's timestamp; a null record does nothing, not
     * even a reload.
     */
    public final void removeEntry(MessageRecord record) {
        if (record != null) {
            for (int i = 0; i < this.entries.size(); ++i) {
                MessageRecord existing;
                if ((existing = (MessageRecord) this.entries.elementAt(i)).getTimestamp() == record.getTimestamp()) {
                    this.entries.removeAt(i);
                    // its unread messages leave the total with it
                    this.totalCount -= existing.unreadCount;
                    // Fires only when the removed record held unread messages and the total
                    // reaches exactly zero; for example, total 3 minus a record's 3 gives 0 and
                    // fires.
                    if (existing.unreadCount != 0 && this.totalCount == 0) {
                        this.listener.onAllRead();
                    }
                    break;
                }
            }

            AppController.getInstance().getChatListScreen().reload();
            if (AppController.getInstance().mainCanvas.getCurrentScene() instanceof ChatScreen) {
                AppController.getInstance().getChatScreen().refresh();
            }

        }
    }

    /**
     * Creates the single instance under lock on first use.
     */
    public static MessageCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MessageCache();
                }
            }
        }

        return instance;
    }

    private MessageCache() {
        this.entries = new ItemList();
        this.groups = new Vector();
        this.dataManager = ConversationStore.getInstance();
        this.totalCount = 0;
    }

    public final void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * In each group with the updated message's msgId, replaces the first message with the same
     * sourceId; messages are matched by sourceId, not by key.
     */
    public final void updateMessage(ChatMessage updated, boolean refresh) {
        for (int i = 0; i < this.groups.size(); ++i) {
            MessageGroup group;
            if ((group = (MessageGroup) this.groups.elementAt(i)).timestamp == updated.getMsgId()) {
                for (int j = 0; j < group.getMessages().size(); ++j) {
                    if (((ChatMessage) group.getMessages().elementAt(j)).getSourceId() == updated.getSourceId()) {
                        group.getMessages().setElementAt(updated, j);
                        break;
                    }
                }
            }
        }

        Scene scene = AppController.getInstance().mainCanvas.getCurrentScene();
        if (refresh && scene instanceof ChatScreen) {
            System.out.println("notify UI : QchatScene.class......");
            AppController.getInstance().getChatScreen().refresh();
        }

    }

    /**
     * Looks up the first record with this timestamp through the singleton and does nothing if none
     * is found.
     */
    public final void clearUnread(long targetId) {
        MessageCache cache = getInstance();
        int index = 0;

        MessageRecord found;
        while (true) {
            if (index >= cache.entries.size()) {
                found = null;
                break;
            }
            MessageRecord candidate;
            if (targetId == (candidate = (MessageRecord) cache.entries.elementAt(index)).getTimestamp()) {
                found = candidate;
                break;
            }
            ++index;
        }

        if (found == null) {
            return;
        }

        // For example, total 5 and a record with 2 unread leave 3, so no event fires; the record
        // is reset to 0 and the list reloads. onAllRead fires whenever the total ends at zero,
        // even if it was already zero.
        this.totalCount -= found.unreadCount;
        if (this.totalCount == 0) {
            this.listener.onAllRead();
        }

        // With the total at zero and nothing unread on the record, returns before the reset and
        // reload.
        if (this.totalCount == 0 && found.unreadCount == 0) {
            return;
        }

        found.unreadCount = 0;
        AppController.getInstance().getChatListScreen().reload();

    }
}
