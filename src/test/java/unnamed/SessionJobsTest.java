package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.tencent.AppController;

/**
 * Jobs 2, 8 and 10 against the server stand-in started in this JVM: the app (user A) activates and
 * logs in, then chats with user B, whom the test plays over a raw socket with the app's own
 * packet builders. The steps share the singletons, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionJobsTest {
    static final long A = 13800138000L, B = 13900139000L;
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static final Vector statuses = new Vector();
    static final int[] activateFailed = {0};
    static final MessageClient mcB = new MessageClient();
    static int port;
    static DataInputStream inB;
    static DataOutputStream outB;

    @BeforeClass
    public static void startServer() throws Exception {
        // Output is captured before the server starts, since the assertions read its console.
        captureOut();
        MidpRuntime.init();
        AppController.getInstance().mainCanvas = Screens.getInstance();   // as initApp sets it
        // freePort closes its socket, so the port is free only until something else binds it.
        port = freePort();
        final String http = String.valueOf(freePort());
        MidpRuntime.jad.setProperty("Server-Port", String.valueOf(port));
        MidpRuntime.jad.setProperty("Report-URL", "http://127.0.0.1:" + http + "/report");   // the first heartbeat reports
        // An empty stdin gives the server console end of input at once instead of a read on the
        // runner's input.
        System.setIn(new ByteArrayInputStream(new byte[0]));   // the server's console reads stdin
        Thread serverThread = new Thread(() -> {
            try {
                server.MessageServer.main(new String[] {String.valueOf(port), "--http-port", http});
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        serverThread.setDaemon(true);
        serverThread.start();
        // Tests begin only once the server reports it is listening on the chosen port.
        awaitPrinted("listening on 127.0.0.1:" + port);
    }

    @Test
    public void job02_activationStoresLoginAndLogsIn() throws Exception {
        NetworkManager nm = NetworkManager.getInstance();
        nm.setCallback(statuses::add);
        nm.setStatusListener(() -> activateFailed[0]++);
        assertTrue(nm.connect());
        nm.requestActivateCode(A);
        String code = awaitMatch("SMS to " + A + ": activation code (\\d{4})");

        // A wrong code must fail through the status listener and leave no uin and no login record.
        nm.checkActivateCode(A, "0000");
        assertTrue(MidpRuntime.await(() -> activateFailed[0] == 1));
        assertEquals(0, Session.getInstance().getUin());
        assertNull(RmsStore.readRecord("rmslogin"));

        nm.checkActivateCode(A, code);
        assertTrue(MidpRuntime.await(() -> statuses.contains(0)));
        assertEquals(A, Session.getInstance().getUin());
        assertEquals(A, new DataInputStream(new ByteArrayInputStream(RmsStore.readRecord("rmslogin"))).readLong());
        awaitMatch("<- ReqLogin uin " + A + " .*: result 0");
        awaitPrinted("<- ReqHello uin " + A);
        awaitPrinted("<- ReqGetOffLineMsg uin " + A);
        // Still 1: the right code must not reach the failure listener.
        assertEquals(1, activateFailed[0]);
    }

    @Test
    public void job08_textChatStoresAcksAndUpdatesStatuses() throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        // The 5 s read timeout fails the test when an expected push never comes.
        s.setSoTimeout(5000);
        inB = new DataInputStream(s.getInputStream());
        outB = new DataOutputStream(s.getOutputStream());
        sendB(mcB.requestActivateCode(B, 537032616));
        sendB(mcB.requestCheckActivateCode(B, awaitMatch("SMS to " + B + ": activation code (\\d{4})")));
        mcB.setUin(B);
        sendB(mcB.requestLogin(537032616, "imei-b", "imei-b"));
        awaitMatch("<- ReqLogin uin " + B + " .*: result 0");

        // A sends (stored first, then ClientMsg type 5); B receives it and answers with receipts:
        // delivered (3), read (2), then a late delivered one that must not undo "read"
        assertTrue(NetworkManager.getInstance().sendMessage(String.valueOf(A), new String[] {String.valueOf(B)}, "hello B", (byte) 1));
        ClientBody sent = pushToB(5);
        assertEquals(A, sent.fromUin);
        assertEquals("hello B", new String(((MsgItem) MessageClient.parseRichMessage(sent.data).elements.elementAt(0)).msgData, "UTF-8"));
        assertEquals(0, stored(sent.seq).getType());
        // Receipts go in order 3, 2, 3; the late 3 must leave the stored type at 2.
        for (short type : new short[] {3, 2, 3}) {
            sendB(mcB.buildClientMsg(String.valueOf(sent.seq).getBytes("UTF-8"), type, 50 + type, B, A));
        }
        // B's texts: a plain type 1 and a rich type 5
        sendB(mcB.buildClientMsg("text one".getBytes("UTF-8"), (short) 1, 101, B, A));
        RichMessage rich = new RichMessage();
        rich.elements = new Vector();
        MsgItem item = new MsgItem();
        item.msgType = 1;
        item.msgData = "rich two".getBytes("UTF-8");
        rich.elements.addElement(item);
        sendB(mcB.buildRichClientMsg(rich, (short) 5, 102, B, A));

        // Waits for B's last message before the three messages are read back.
        assertTrue(MidpRuntime.await(() -> stored(102) != null));
        ChatMessage mine = stored(sent.seq), one = stored(101), two = stored(102);
        assertEquals(2, mine.getType());
        assertEquals("text one", one.getContent());
        assertEquals("rich two", two.getContent());
        for (ChatMessage m : new ChatMessage[] {one, two}) {
            assertEquals(1, m.getState());
            assertEquals(ConversationStore.RECORD_UNREAD, m.getLevel());
            assertEquals(mine.getMsgId(), m.getMsgId());   // the same conversation with B
        }
        // B's two texts count as unread in one conversation; A's own message does not.
        assertEquals(2, conversation(mine.getMsgId()).unreadCount);

        // every push to A is acked with its seq, and each stored text sends B a receipt (type 3)
        assertTrue(MidpRuntime.await(() -> count(printed(), "-> SvrMsg to uin " + A) == 5));
        Matcher push = Pattern.compile("-> SvrMsg to uin " + A + " seq (\\d+)").matcher(printed());
        while (push.find()) {
            awaitPrinted("<- RespSvrMsg uin " + A + " seq " + push.group(1));
        }
        HashSet receipts = new HashSet();
        // The two receipts may arrive in either order, so they are compared as a set of seqs.
        receipts.add(new String(pushToB(3).data, "UTF-8"));
        receipts.add(new String(pushToB(3).data, "UTF-8"));
        assertEquals(new HashSet(Arrays.asList("101", "102")), receipts);
    }

    @Test
    public void job10_offlineMessagesArriveAfterLoginInBatches() throws Exception {
        NetworkManager nm = NetworkManager.getInstance();
        // A must be offline, as the server reports, before B sends, so the six messages are kept.
        assertTrue(nm.disconnect());
        awaitMatch("disconnect \\S+ uin " + A);
        // Only requests printed after this point are counted below.
        int mark = printed().length();
        for (int i = 1; i <= 6; i++) {
            sendB(mcB.buildClientMsg(("offline " + i).getBytes("UTF-8"), (short) 1, 200 + i, B, A));
        }
        awaitPrinted("kept for offline uin " + A + " (6 waiting)");

        assertTrue(nm.connect());
        // the server hands out 5 per ReqGetOffLineMsg; endSeq 1 makes the app ask again
        assertTrue(MidpRuntime.await(() -> stored(206) != null));
        for (int i = 1; i <= 6; i++) {
            assertEquals("offline " + i, stored(200 + i).getContent());
        }
        // Six messages at five per request take exactly two requests.
        assertEquals(2, count(printed().substring(mark), "<- ReqGetOffLineMsg uin " + A));
    }

    private static void sendB(byte[] inner) throws IOException {
        // Type 2 marks the body for inflate on the receiving side; decode below treats every type
        // other than 0 and 1 that way.
        write(outB, mcB.buildCsPackage(B, (byte) 2, Codec.encodeForType2(inner), null));
    }

    /** The next SvrMsg push to B of the given message type; other frames are skipped. */
    private static ClientBody pushToB(int type) throws Exception {
        while (true) {
            ClientBody b = ((ServerMessage) next(inB, "SvrMsg").getByName(new ServerMessage(), "SvrMsg")).body;
            if (b.type == type) {
                return b;
            }
        }
    }

    private static ChatMessage stored(long sourceId) {
        ItemList all = ConversationStore.loadMessages();
        for (int i = 0; i < all.size(); i++) {
            if (((ChatMessage) all.get(i)).getSourceId() == sourceId) {
                return (ChatMessage) all.get(i);
            }
        }
        return null;
    }

    private static MessageRecord conversation(long timestamp) {
        ItemList entries = MessageCache.getInstance().entries;
        for (int i = 0; i < entries.size(); i++) {
            if (((MessageRecord) entries.get(i)).getTimestamp() == timestamp) {
                return (MessageRecord) entries.get(i);
            }
        }
        fail("no conversation " + timestamp);
        return null;
    }

    // ---- helpers shared with OnlineJobsTest ----

    /** Keeps everything printed (the server's console, the SMS stand-in) and still prints it. */
    static synchronized void captureOut() {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Every byte goes to the buffer and to the real console.
                printed.write(b);
                console.write(b);
            }

            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
                console.write(b, off, len);
            }
        }, true));
    }

    static String printed() {
        return printed.toString();
    }

    static void awaitPrinted(String text) throws InterruptedException {
        assertTrue("not printed: " + text, MidpRuntime.await(() -> printed().contains(text)));
    }

    /** Waits for the pattern in what was printed and returns its first group. */
    static String awaitMatch(String regex) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        assertTrue("not printed: " + regex, MidpRuntime.await(() -> p.matcher(printed()).find()));
        Matcher m = p.matcher(printed());
        m.find();
        // A pattern with no group returns the whole match.
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a part at the very end still counts; e.g.
        // "a,b," split on "," gives 3 pieces, 2 matches. quote makes dots and brackets literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    static void write(DataOutputStream out, byte[] packet) throws IOException {
        // A frame is a 4-byte big-endian length, then the packet; both readers below read it this
        // way.
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
    }

    /** Reads frames until one whose inner packet is named func, and returns that packet. */
    static JceCodec next(DataInputStream in, String func) throws IOException {
        while (true) {
            byte[] f = new byte[in.readInt()];
            in.readFully(f);
            JceCodec p = decode(f);
            if (func.equals(p.getFuncName())) {
                return p;
            }
        }
    }

    /** The inner packet of one frame, unpacked by its CsPackage type. */
    static JceCodec decode(byte[] frame) throws IOException {
        CsPackage cs = MessageClient.decodeCsPackage(frame);
        JceCodec p = MessageClient.newCodec();
        // Type 0 is raw, 1 is unzipped, any other type inflated.
        p.decode(cs.type == 0 ? cs.data : cs.type == 1 ? ZipUtil.unzip(cs.data) : ZipUtil.inflate(cs.data));
        return p;
    }

    /** A server on a free loopback port, set as the app's Server-Port, that queues each packet the app sends. */
    static LinkedBlockingQueue<JceCodec> recordSent() throws IOException {
        final LinkedBlockingQueue<JceCodec> sent = new LinkedBlockingQueue<JceCodec>();
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The app's next connect reaches this socket, not the server.
        MidpRuntime.jad.setProperty("Server-Port", "" + server.getLocalPort());
        Thread t = new Thread(() -> {
            // One connection is accepted; when it closes, readInt throws and the thread ends.
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    sent.add(decode(frame));
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        t.setDaemon(true);
        t.start();
        return sent;
    }

    /** The next queued packet named name, skipping others (acknowledgements). */
    static JceStructBase next(LinkedBlockingQueue<JceCodec> sent, String name, JceStructBase template) throws Exception {
        JceCodec frame;
        do {
            // Each packet may take up to 5 s; packets with other names are dropped from the queue.
            frame = sent.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + name + " sent", frame);
        } while (!name.equals(frame.getFuncName()));
        return frame.getByName(template, name);
    }
}
