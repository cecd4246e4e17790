package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import com.tencent.AppController;

/**
 * Stored data across a restart, storage warnings (jobs 1, 7), find friends (job 5) and the ring
 * setting (job 12). The methods share the app's singletons and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreRulesTest {
    private static final long SELF = 13800000001L, PEER = 13800000002L;
    private static final String[] TO_PEER = {"" + PEER};
    private static LinkedBlockingQueue<JceCodec> sent;

    @Test
    public void a_loginContactsAndConversationsReadBackAfterRestart() throws Exception {
        com.tencent.MainMidlet midlet = MidpRuntime.init();
        // Login and quter are stored before initApp, which finds them as a restarted app would;
        // the asserts below check that each field came back.
        RmsStore.saveLogin(SELF, "Alice", 777L);
        Account bob = new Account();
        bob.setPhone("" + PEER);
        bob.name = "Bob";
        bob.setRemark("school");
        bob.setEnabled(true);
        bob.matched = true;
        RecordStore quters = RecordStore.openRecordStore("quter_record_store", true);
        byte[] raw = bob.toBytes();
        quters.addRecord(raw, 0, raw.length);
        quters.closeRecordStore();
        ChatMessage old = new ChatMessage(); // a message store of an earlier run
        old.setParams(TO_PEER);
        RecordStore earlier = RecordStore.openRecordStore(old.getKey(), true);
        earlier.addRecord(old.toBytes(), 0, old.toBytes().length);
        earlier.closeRecordStore();

        AppController.getInstance().initApp(midlet);
        assertTrue(MidpRuntime.await(() -> Screens.getInstance().getCurrentScene() instanceof SessionState));
        assertTrue(AppController.loggedIn);
        assertEquals(SELF, Session.getInstance().getUin());
        assertEquals("Alice", AppController.account);
        assertEquals(777L, AppController.loginTime);
        assertEquals(1, ContactCache.storedItems.size());
        assertArrayEquals(raw, ((Account) ContactCache.storedItems.elementAt(0)).toBytes());

        NetworkManager nm = NetworkManager.getInstance();
        // out is the source id given to the sent message; the reply must return the 99 passed as
        // its last argument.
        long out = nm.saveTextMessage(true, "" + SELF, TO_PEER, "hello", (byte) 1, 0, 0);
        assertEquals(99, nm.saveTextMessage(false, "" + PEER, new String[] {"" + SELF}, "hi back", (byte) 12, 4321, 99));
        // a conversation deleted while unread takes its unread messages off the count
        MessageCache cache = MessageCache.getInstance();
        // A third conversation, from another number, exists only to be deleted while unread.
        nm.saveTextMessage(false, "13800000003", new String[] {"" + SELF}, "hi too", (byte) 1, 0, 98);
        // Entry 1 is that third conversation, since the only one left after refresh targets PEER.
        assertTrue(ConversationStore.getInstance().deleteById(((MessageRecord) cache.entries.get(1)).getTimestamp()));
        cache.clearUnread(((MessageRecord) cache.entries.get(0)).getTimestamp());
        // Worked: the reply and "hi too" are unread (2); the delete takes off 1 and clearUnread
        // the other, leaving 0.
        assertEquals("all read", 0, Account.unreadCount);
        MessageCache.getInstance().refresh();
        ItemList conversations = MessageCache.getInstance().entries;
        assertEquals("the reply joins the same conversation", 1, conversations.size());
        MessageRecord c = (MessageRecord) conversations.get(0);
        assertEquals("" + SELF, c.getContent());
        assertArrayEquals(TO_PEER, c.getTargets());
        assertEquals(0, c.getMode());
        ItemList messages = ConversationStore.loadMessages();
        // The earlier run's message, the sent one and the reply; the deleted conversation's
        // message is not among them.
        assertEquals(3, messages.size());
        for (int i = 0; i < 3; i++) {
            ChatMessage m = (ChatMessage) messages.get(i);
            // The entry with msgId -1 is skipped; the other two must be the sent message and the
            // reply, keyed by the conversation's timestamp.
            if (m.getMsgId() == -1) {
                continue;
            }
            boolean mine = m.getSourceId() == out;
            assertTrue(mine || m.getSourceId() == 99);
            assertEquals(c.getTimestamp(), m.getMsgId());
            assertEquals(mine ? "hello" : "hi back", m.getContent());
            assertEquals(mine ? 1 : 12, m.getSubType());
            assertEquals(mine ? 0 : 1, m.getState());
            assertArrayEquals(TO_PEER, m.getParams());
            if (!mine) {
                assertEquals(4321, m.getReplyTime());
            }
        }
    }

    @Test
    public void b_storageWarningsAt75AndTrimAt100Stores() throws Exception {
        final int[] calls = new int[2];
        ConversationStore store = ConversationStore.getInstance();
        store.setListener(new MenuActionListener() {
            public void showStorageScarce() { calls[0]++; }
            public void showStorageFull() { calls[1]++; }
        });
        Thread.sleep(5); // the two messages of the first test are older than these
        // n starts from the stores already there, so the warnings follow the total: scarce from
        // store 75, full at store 100.
        for (int n = msgStores(); n < 100; ) {
            ChatMessage m = new ChatMessage();
            m.setSourceId(5000 + n);
            m.setContent("m" + n);
            assertEquals(5000 + n, store.save(true, "subject", "" + SELF, TO_PEER, 0, m));
            n++;
            // Each warning fires once when its threshold is crossed, not again for each later
            // store.
            assertEquals("scarce after store " + n, n >= 75 ? 1 : 0, calls[0]);
            assertEquals("full after store " + n, n >= 100 ? 1 : 0, calls[1]);
        }
        // Reaching 100 stores trims them to 50, so the loop ends after that save.
        assertEquals(50, msgStores());
        ItemList left = ConversationStore.loadMessages();
        for (int i = 0; i < left.size(); i++) {
            assertTrue("the oldest go first", ((ChatMessage) left.get(i)).getSourceId() >= 5000);
        }
    }

    @Test
    public void c_findFriendsMatchesPhoneBookInBatchesOf60() throws Exception {
        File book = File.createTempFile("book", ".txt");
        book.deleteOnExit();
        // Bob's number is PEER, already a stored quter, so of 131 lines only the 130 friends are
        // listed.
        StringBuilder lines = new StringBuilder("Bob;" + PEER + "\n");
        for (int i = 0; i < 130; i++) {
            lines.append("Friend ").append(i).append(';').append(13900000000L + i).append('\n');
        }
        Files.write(book.toPath(), lines.toString().getBytes("UTF-8"));
        System.setProperty("pim.phonebook", book.getPath());
        ContactCache cache = ContactCache.getInstance();
        cache.loadContacts();
        assertEquals("a stored quter is not listed again", 130, ContactCache.contactItems.size());

        sent = SessionJobsTest.recordSent();
        // With uin 0, connect sends no login; the uin is set afterwards for the requests.
        Session.getInstance().setUin(0); // no login on connect
        NetworkManager nm = NetworkManager.getInstance();
        assertTrue(nm.connect());
        Session.getInstance().setUin(SELF);
        Vector all = ContactCache.contactItems;
        // Batches hold at most 60 numbers and each call starts again from its first contact: 60
        // gives 1 batch, 120 gives 2, 130 gives 60 + 60 + 10.
        assertEquals(1, nm.submitBatches(new Vector(all.subList(0, 60))));
        assertBatch(0, 60);
        assertEquals(2, nm.submitBatches(new Vector(all.subList(0, 120))));
        assertBatch(0, 60);
        assertBatch(60, 60);
        assertEquals(3, nm.submitBatches(all));
        assertBatch(0, 60);
        assertBatch(60, 60);
        assertBatch(120, 10);

        final int[] alerts = new int[1];
        cache.setListener(() -> alerts[0]++);
        // Replies to the last call's three batches: the first matches Friend 5 and Friend 70, the
        // second nothing.
        assertEquals("success", nm.handlePacket(matchReply(13900000005L, 13900000070L)));
        assertEquals("success", nm.handlePacket(matchReply()));
        assertEquals("nothing is marked before the last batch answers", 0, alerts[0]);
        assertEquals(130, ContactCache.contactItems.size());
        // The third reply (Friend 129) completes the set: one alert, three selected, 130 - 3 = 127
        // left.
        nm.handlePacket(matchReply(13900000129L));
        assertEquals(1, alerts[0]);
        assertEquals(3, ContactCache.selectedCount);
        assertEquals(127, ContactCache.contactItems.size());
        cache.loadContacts();
        // Bob plus the three matches; reloading does not list them again, so 127 stays.
        assertEquals("matches are stored quters", 4, ContactCache.storedItems.size());
        assertEquals(127, ContactCache.contactItems.size());
        for (int i = 0; i < 4; i++) {
            Account a = (Account) ContactCache.storedItems.elementAt(i);
            assertTrue(a.name, a.matched);
        }

        Vector stored = ContactCache.storedItems;
        // Matching ignores case and takes part of a name or number; "FRIEND 7" finds only Friend
        // 70 among Bob, Friend 5, 70 and 129.
        assertEquals("Bob", name(ContactCache.filterItems(stored, "bOB")));
        assertEquals("Friend 129", name(ContactCache.filterItems(stored, "0000129")));
        assertEquals("Friend 70", name(ContactCache.filterItems(stored, "FRIEND 7")));
    }

    @Test
    public void d_ringSettingIsStored() {
        assertTrue("rings by default", NetworkManager.ringOn);
        ChatListScreen menu = AppController.getInstance().getChatListScreen();
        // Item 5 turns ringing off and item 4 on; the last step leaves it on for the tests after.
        menu.onMenuItemSelected(5);
        assertFalse(RmsStore.isRingOn());
        assertFalse(NetworkManager.ringOn);
        menu.onMenuItemSelected(4);
        assertTrue(RmsStore.isRingOn());
    }

    @Test
    public void e_messagesReadBackInSendOrder() throws Exception {
        // Saved out of order, so the read-back must be sorted by source id; the earlier tests' ids
        // (5000 and up) all sort below 7001.
        long[] ids = {7003, 7001, 7005, 7002, 7004};
        for (int i = 0; i < ids.length; i++) {
            ChatMessage m = new ChatMessage();
            m.setSourceId(ids[i]);
            ConversationStore.getInstance().save(true, "subject", "" + SELF, TO_PEER, 0, m);
        }
        ItemList all = ConversationStore.loadMessages();
        assertEquals(msgStores(), all.size());
        for (int i = 1; i < all.size(); i++) {
            assertTrue(((ChatMessage) all.get(i - 1)).getSourceId() < ((ChatMessage) all.get(i)).getSourceId());
        }
    }

    @Test
    public void f_messageWithoutParamsOrWithDroppedDataReadsBack() throws Exception {
        ChatMessage m = new ChatMessage(); // no params set
        m.setData(new byte[] {1, 2, 3});
        // The message never had params; reading it back must give an empty array.
        m.setData(null); // as an opened chat drops the loaded voice data
        m.setContent("after");
        ChatMessage back = (ChatMessage) ChatMessage.fromBytes(m.toBytes());
        assertEquals("after", back.getContent());
        assertEquals(0, back.getParams().length);
        assertEquals("a message read back writes again", 0, ((ChatMessage) ChatMessage.fromBytes(back.toBytes())).getParams().length);
    }

    @Test
    public void g_storageErrorsReachTheCaller() throws Exception {
        try {
            failOpening("ring");
            assertTrue("an unreadable ring setting keeps the default", RmsStore.isRingOn());
            failOpening("msg_");
            ChatMessage m = new ChatMessage();
            m.setSourceId(8001);
            assertEquals("a message that was not stored", -1, ConversationStore.getInstance().save(true, "subject", "" + SELF, TO_PEER, 0, m));
            // Only one prefix fails at a time; a new target needs a conversation, and its failed
            // save must leave no msg_ store behind.
            failOpening("micro_conversation");
            int stores = msgStores();
            m.setSourceId(8002);
            assertEquals(-1, ConversationStore.getInstance().save(true, "subject", "" + SELF, new String[] {"13800000009"}, 0, m));
            assertEquals("no message under an unsaved conversation", stores, msgStores());

            // The quter store cannot be opened, yet the match still alerts and is kept in memory.
            failOpening("quter_record_store");
            final int[] alerts = new int[1];
            ContactCache.getInstance().setListener(() -> alerts[0]++);
            Account a = (Account) ContactCache.contactItems.elementAt(0);
            Vector ids = new Vector();
            ids.addElement(new Long(a.uin));
            ContactCache.getInstance().markSelected(ids);
            assertEquals(1, alerts[0]);
            assertTrue(ContactCache.storedItems.contains(a));
        } finally {
            // Restores plain store opening even when an assert fails, as later test classes share
            // the emulator.
            failOpening(null);
        }
    }

    private static MicroEmulator plain;

    /** Opening a record store whose name starts with prefix fails as a full store; null ends it. */
    private static void failOpening(final String prefix) {
        // The unwrapped emulator is kept once, so each call wraps it afresh: a new prefix replaces
        // the last instead of stacking on it.
        if (plain == null) {
            plain = MIDletBridge.getMicroEmulator();
        }
        final RecordStoreManager rms = plain.getRecordStoreManager();
        final Object failing = Proxy.newProxyInstance(RecordStoreManager.class.getClassLoader(), new Class[] {RecordStoreManager.class}, (p, m, a) -> {
            if (prefix != null && m.getName().equals("openRecordStore") && ((String) a[0]).startsWith(prefix)) {
                throw new RecordStoreFullException();
            }
            return call(m, rms, a);
        });
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                (p, m, a) -> m.getName().equals("getRecordStoreManager") ? failing : call(m, plain, a)));
    }

    private static Object call(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the store's own exception.
            throw e.getCause();
        }
    }

    private static int msgStores() {
        int n = 0;
        for (String name : RecordStore.listRecordStores()) {
            n += name.startsWith("msg_") ? 1 : 0;
        }
        return n;
    }

    private static String name(Vector found) {
        assertEquals(1, found.size());
        return ((Account) found.elementAt(0)).name;
    }

    private static void assertBatch(int from, int size) throws Exception {
        Vector ids = ((MidMatchRequest) SessionJobsTest.next(sent, "ReqMIDMatch", new MidMatchRequest())).midList;
        assertEquals(size, ids.size());
        for (int i = 0; i < size; i++) {
            // Batch entry i must be contactItems[from + i]: batches keep the contact list order.
            assertEquals(((Account) ContactCache.contactItems.elementAt(from + i)).uin, ((Long) ids.elementAt(i)).longValue());
        }
    }

    /** A RespMIDMatch packet built by the server stand-in's code, as it answers one batch. */
    private static byte[] matchReply(long... ids) throws IOException {
        RespMidMatch m = new RespMidMatch();
        m.header.uin = SELF;
        m.midList = new Vector();
        for (long id : ids) {
            m.midList.addElement(new Long(id));
        }
        return server.MessageServer.frame(SELF, 1, "RespMIDMatch", "RespMIDMatch", m);
    }
}
