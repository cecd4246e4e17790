package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.tencent.AppController;

/**
 * Keeps one conversation record store plus one record store per chat message whose name starts
 * with "msg"; storeCount tracks the message stores and drives the storage warnings.
 */
public final class ConversationStore implements Persistable {

    /**
     * 单例
     */
    private static ConversationStore instance = null;
    private static Object lock = new Object();

    /**
     * Double-checked creation without volatile; the constructor counts the existing "msg_" stores
     * once.
     */
    public static ConversationStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConversationStore();
                }
            }
        }
        return instance;
    }

    private ConversationStore() {

        storeCount = countStores();
    }
    /**
     * 监听事件
     */
    private MenuActionListener listener;
    /**
     * Public, mutable and never read by the code shown here.
     */
    public static boolean enabled = false;
    /**
     * 会话记录存储名
     */
    private static final String STORE_ID = "micro_conversation";
    /**
     * 会话数
     */
    private static int storeCount = 0;
    /**
     * 第一个阈值
     */
    private static int threshold = 75;
    /**
     * 第二个阈值
     */
    private static int tailThreshold = 100;

    /**
     * 达到第二个阈值时按时间先后删除的会话数
     */
    public static int trimBatch = 50;

    /**
     * 历史消息记录直接写入conver表及历史消息里
     */
    public final long save(boolean write, String from, String content,
            String[] targets, int type, ChatMessage message) {
        long timestamp = -1;
        try {
            // Passes content as the "from" argument of findId, so lookup is by content and
            // targets, not by the from parameter.
            timestamp = findId(content, targets);
            // Creates a conversation record only when findId found none. Mode 0 is used when
            // writing, mode 1 when receiving.
            if (timestamp == 0) {
                if (write) {
                    timestamp = insertRecord(
                            from, content, targets, 0, 0);
                } else {
                    timestamp = insertRecord(
                            from, content, targets, 0, 1);
                }
            }
            int state = 0;
            if (write) {
                message.setParams(targets);
            } else {
                // A received message is stored with state 1, with the content as its only param,
                // and marked unread.
                state = 1;
                message.setParams(new String[]{content});
                message.setLevel(RECORD_UNREAD);
            }
            message.setState(state);
            message = persistMessage(message, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Returns the source id after persistMessage; any exception before this point returns -1
        // instead.
        return message.getSourceId();
    }

    /**
     * Returns the timestamp of an existing type-0 conversation between the same parties, or 0 when
     * there is none; the caller treats 0 as "create a new record".
     */
    private static long findId(String from, String[] targets) {
        long id = 0;
        RecordStore store = null;
        MessageRecord conversation = new MessageRecord();
        try {
            store = RecordStore.openRecordStore(STORE_ID, true);
            if (store != null) {
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                // 查找开始
                while (re.hasNextElement()) {
                    byte[] raw = re.nextRecord();
                    try {
                        // If decoding fails, the previous record, or an empty MessageRecord, is
                        // compared again under the old value.
                        conversation = (MessageRecord) MessageRecord.fromBytes(raw);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conversation.getType() != 0) {
                        continue;
                    }
                    // The match runs in both directions: the same content and targets, or the
                    // reverse pairing where this record's first target is the sender and the
                    // caller's first target is the record's content. In the reverse case, targets
                    // and the record's targets must be non-empty.
                    if (from.equals(conversation.getContent())
                            && CommonUtil.arraysEqual(targets, conversation.getTargets())) {
                        id = conversation.getTimestamp();
                        break;
                    }
                    if (conversation.getTargets()[0].equals(from)
                            && targets[0].equals(conversation.getContent())) {
                        id = conversation.getTimestamp();
                        break;
                    }
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * 保存会话记录到会话表里
     */
    private static long insertRecord(String from, String content, String[] targets, int type, int mode)
            throws RecordStoreException, IOException {
        RecordStore store = null;
        MessageRecord conversation = new MessageRecord(from, content, targets, type, mode);
        byte[] raw = null;
        try {
            raw = conversation.toBytes();
            store = RecordStore.openRecordStore(STORE_ID, true);
            int recordId = store.addRecord(raw, 0, raw.length);
            if (recordId != 0) {
                MessageCache.getInstance().addEntry(conversation);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            throw e;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        return conversation.getTimestamp();
    }

    /**
     * 保存消息到对应的消息存储里，并在会话数达到阈值时提醒或清理
     */
    private ChatMessage persistMessage(ChatMessage message, long timestamp)
            throws RecordStoreException, IOException {
        // Reads the source id and writes it straight back, so the id itself is unchanged; only
        // msgId is linked to the conversation timestamp.
        long id = message.getSourceId();
        RecordStore store = null;
        byte[] raw = null;
        try {
            message.setSourceId(id);
            message.setMsgId(timestamp);

            raw = message.toBytes();
            store = RmsStore.openStore(message.getKey(), true);
            int recordId = store.addRecord(raw, 0, raw.length);
            if (recordId != 0) {
                MessageCache.getInstance().addMessage(message);
            }
        } catch (RecordStoreFullException e) {
            throw e;
        } catch (RecordStoreNotFoundException e) {
            throw e;
        } catch (RecordStoreException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        // A failed open or write throws to save before this point, so only a stored message counts.
        ConversationStore.storeCount++;
        Scene display = AppController.getInstance().mainCanvas.getCurrentScene();
        // Uses exact equality, so the warning fires once, when the count reaches 75, and not again
        // until the count falls below 75 and climbs back.
        if (ConversationStore.storeCount == threshold) {
            if (display instanceof ChatScreen) {
                // Spins until confirmStorageScarce() returns false, so it blocks the calling
                // thread for as long as that method keeps returning true.
                while (ChatScreen.getInstance().confirmStorageScarce()) {
                }
            } else {
                // The listener must be set through setListener before the count can reach a
                // threshold outside ChatScreen.
                listener.showStorageScarce();
            }
        } else if (ConversationStore.storeCount == tailThreshold) {
            // At 100 stores, trim(50) deletes the 50 oldest messages, which brings the count back
            // to 50, below both thresholds.
            trim(trimBatch);
            if (display instanceof ChatScreen) {
                while (ChatScreen.getInstance().confirmStorageFull()) {
                }
            } else {
                listener.showStorageFull();
            }
        }
        return message;
    }

    /**
     * 加载会话表中的所有记录
     */
    public static ItemList loadConversations() {
        ItemList conversations = new ItemList();
        RecordStore store = null;
        byte[] raw = null;
        try {
            store = RecordStore.openRecordStore(STORE_ID, true);
            if (store != null) {
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                // Conversations are added in the enumeration's order.
                while (re.hasNextElement()) {
                    raw = re.nextRecord();
                    conversations.add((MessageRecord) MessageRecord.fromBytes(raw));
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return conversations;
    }

    /**
     * 加载所有会话
     */
    public static ItemList loadMessages() {
        String[] storeNames = RecordStore.listRecordStores();
        ItemList messages = new ItemList();
        RecordStore store = null;
        byte[] raw = null;

        String storeName = null;
        if (storeNames != null && storeNames.length != 0) {
            for (int i = 0; i < storeNames.length; i++) {
                storeName = storeNames[i];
                // Assumes every store name has at least three characters; a shorter name throws
                // StringIndexOutOfBoundsException, which none of the catches below handle, so
                // loading stops.
                if (storeName.substring(0, 3).equals("msg")) {
                    try {
                        store = RecordStore.openRecordStore(storeName, true);
                        if (store != null) {
                            // getNextRecordID() returns 1 only for a store that has never had a
                            // record added, so record 1 is read only from stores that have been
                            // written to at least once.
                            if (store.getNextRecordID() != 1) {
                                raw = store.getRecord(1);
                                // Kept in send order: inserted before every message with a
                                // larger sourceId, since the store listing has no fixed order.
                                ChatMessage message = (ChatMessage) ChatMessage.fromBytes(raw);
                                int at = messages.size();
                                messages.add(message);
                                for (; at > 0 && ((ChatMessage) messages.get(at - 1)).getSourceId() > message.getSourceId(); at--) {
                                    messages.set(at, messages.get(at - 1));
                                }
                                messages.set(at, message);
                            }
                        }
                    } catch (RecordStoreFullException e) {
                        e.printStackTrace();
                    } catch (RecordStoreNotFoundException e) {
                        e.printStackTrace();
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (RecordStoreNotOpenException e) {
                            e.printStackTrace();
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return messages;
    }

    /**
     * @param id the id of the conversation record to delete
     */
    public final boolean deleteById(long id) {
        RecordStore store = null;
        byte[] raw = null;
        try {
            store = RecordStore.openRecordStore(STORE_ID, true);
            if (store != null) {
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                while (re.hasNextElement()) {
                    int index = re.nextRecordId();
                    raw = store.getRecord(index);
                    MessageRecord conversation = (MessageRecord) MessageRecord.fromBytes(raw);
                    if (conversation.getTimestamp() == id) {
                        // The per-message stores are removed first; if any deletion fails, the
                        // conversation record is kept and the method returns false.
                        if (deleteStoresFor(conversation.getTimestamp())) {
                            store.deleteRecord(index);
                            MessageCache.getInstance().removeEntry(conversation);
                        } else {
                            return false;
                        }
                        // Stops at the first conversation with a matching timestamp.
                        return true;
                    }
                }
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        // Also returned when no conversation has this timestamp.
        return false;
    }

    private boolean deleteStoresFor(long id) {
        ItemList messages = loadMessages();
        int numMessages = messages.size();
        ChatMessage message;
        for (int i = 0; i < numMessages; i++) {
            message = (ChatMessage) messages.get(i);
            // Every message linked to the conversation timestamp is deleted, and storeCount drops
            // by one for each.
            if (message.getMsgId() == id) {
                try {
                    RecordStore.deleteRecordStore(message.getKey());
                    ConversationStore.storeCount--;
                } catch (RecordStoreNotFoundException ex) {
                    ex.printStackTrace();
                    return false;
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param key name of the store
     */
    public final boolean deleteStore(String key, boolean refresh) {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (RecordStoreNotFoundException ex) {
            return false;
        } catch (RecordStoreException ex) {
            return false;
        }
        // Decremented only after a successful deletion; a missing store returns false and leaves
        // the count and cache untouched.
        ConversationStore.storeCount--;
        MessageCache.getInstance().removeMessage(key, refresh);
        return true;
    }

    /**
     * @param id, message id
     * @param type, new message type; 3 marks the message as read
     */
    public final long updateStatus(long id, int type) {
        boolean refresh = true;
        if (type == 0) {
            refresh = false;
        }
        ChatMessage message = null;
        ItemList messages = ConversationStore.loadMessages();
        int len = messages.size();
        for (int i = 0; i < len; i++) {
            ChatMessage candidate = (ChatMessage) messages.get(i);
            if (id == candidate.getSourceId()) {
                message = candidate;
                break;
            }
        }
        if (message == null) {
            return -1;
        }

        // A type-2 message that is still in state 0 is never updated; this returns -1, the same
        // value as "not found".
        if (message.getType() == 2
                && message.getState() == 0) {
            return -1;
        }

        RecordStore store = null;
        // Type 3 leaves the type unchanged; it only marks the message read and passes false to the
        // cache update.
        if (type != 3) {
            message.setType(type);

        } else {
            message.setLevel(RECORD_READ);
            refresh = false;
        }

        try {
            // Opened without create, so a message whose store has vanished lands in
            // RecordStoreNotFoundException, and the cache is not updated.
            store = RecordStore.openRecordStore(message.getKey(), false);
            // Overwrites record 1, the same record loadMessages reads.
            store.setRecord(MESSAGE_RECORD_INDEX, message.toBytes(), 0, message.toBytes().length);
            // update the corresponding cache entry
            MessageCache.getInstance().updateMessage(message, refresh);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return message.getSourceId();
    }

    public final void setListener(MenuActionListener listener) {
        this.listener = null;
        this.listener = listener;
    }

    /**
     * Sorts all messages by getTime() ascending and deletes the oldest count of them. Only
     * the last deletion passes true to removeMessage. With count 3, messages 1 and 2 are
     * deleted with false and message 3 with true, then the method returns. If count is zero,
     * or larger than the message count, every message is deleted with false.
     */
    public final void trim(int count) {
        ItemList all = ConversationStore.loadMessages();
        /* Use Selection Sort Algorithm */
        int len = all.size(),
                position = 1;
        ChatMessage m1, m2;
        // Selection-style sort that swaps whenever a later item is older, so after pass i,
        // position i holds the oldest remaining message; this is O(n²) over all messages.
        for (int i = 0; i < len - 1; i++) {
            m1 = (ChatMessage) all.get(i);
            for (int j = i + 1; j < len; j++) {
                m2 = (ChatMessage) all.get(j);
                if (m1.getTime() > m2.getTime()) {
                    ChatMessage temp = m1;
                    m1 = m2;
                    m2 = temp;
                    all.set(i, m1);
                    all.set(j, m2);
                }
            }
        }

        len = all.size();
        for (int i = 0; i < len; i++) {
            m1 = (ChatMessage) all.get(i);
            if (position == count) {
                deleteStore(m1.getKey(), true);
                return;
            }
            deleteStore(m1.getKey(), false);
            position++;
        }
    }

    private static int countStores() {
        String[] stores = RecordStore.listRecordStores();
        int count = 0;
        // listRecordStores returns null when no record store exists yet
        if (stores == null) {
            return count;
        }
        for (String store : stores) {
            // Counts only names with the "msg_" prefix, while loadMessages accepts any name
            // starting with "msg", so the two can disagree on the number of message stores.
            if (store.startsWith("msg_")) {
                count++;
            }
        }
        return count;
    }
    /**
     * 未读信息记录
     * level
     */
    public static final int RECORD_UNREAD = 0;
    /**
     * 已读信息记录
     */
    public static final int RECORD_READ = 1;
    /**
     * 索引ID
     */
    public static final int MESSAGE_RECORD_INDEX = 1;
}
