package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;
import com.tencent.AppController;

/**
 * Voice messages (job 9) and usage reports (job 11), with the app connected to a loopback socket
 * that records what it sends. The methods share the app's singletons and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceAndReportTest {
    private static final long SELF = 13900000001L, PEER = 13900000002L;
    private static final byte[] AMR = "#!AMR\n".getBytes();
    private static LinkedBlockingQueue<JceCodec> sent;
    private static NetworkManager nm;

    @BeforeClass
    public static void start() throws Exception {
        AppController.getInstance().initApp(MidpRuntime.init());
        assertTrue(MidpRuntime.await(() -> Screens.getInstance().getCurrentScene() instanceof ActivateScreen));
        sent = SessionJobsTest.recordSent();
        nm = NetworkManager.getInstance();
        assertTrue(nm.connect()); // uin 0: no login is sent
        Session.getInstance().setUin(SELF);
    }

    @Test
    public void a_voiceClipTravelsInFragmentsAndIsStoredWhenComplete() throws Exception {
        // 1106 bytes: the 6-byte AMR header and 1100 of audio, sent as 512 + 512 + 76 and an empty
        // end fragment.
        byte[] clip = new byte[AMR.length + 1100];
        System.arraycopy(AMR, 0, clip, 0, AMR.length);
        for (int i = AMR.length; i < clip.length; i++) {
            // A varying fill, so a misplaced fragment changes the joined bytes.
            clip[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("clip", ".amr");
        file.deleteOnExit();
        Files.write(file.toPath(), clip);
        System.setProperty("mmapi.capture.file", file.getPath());
        MediaCaller caller = new MediaCaller();
        final int[] length = {-1};
        caller.setListener(v -> length[0] = v);
        caller.startRecording(PEER, null, 0);
        assertTrue(caller.isBusy());
        caller.execute();
        assertEquals(clip.length, length[0]);

        ClientBody[] bodies = new ClientBody[4];
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // The header is not sent, so the join starts with it.
        joined.write(AMR);
        int index = 0;
        for (int i = 0; i < 4; i++) {
            bodies[i] = ((ClientMsgReq) next("ClientMsg", new ClientMsgReq())).body;
            assertEquals(8, bodies[i].type);
            assertEquals(caller.msgSeq, bodies[i].seq);
            assertEquals(PEER, bodies[i].toUin);
            MsgItem item = (MsgItem) MessageClient.parseRichMessage(bodies[i].data).elements.elementAt(0);
            PttStreamData part = MessageClient.parsePttStreamData(item.msgData);
            // All four fragments share the first one's index; flag counts them 0 to 3, and only
            // the last has type 1 and message type 9.
            index = i == 0 ? part.index : index;
            assertEquals(index, part.index);
            assertEquals(i, part.flag);
            assertEquals(i == 3 ? 1 : 0, part.type);
            assertEquals(i == 3 ? 9 : 8, item.msgType);
            assertEquals(i == 3 ? 0 : i == 2 ? 76 : 512, part.data.length);
            joined.write(part.data);
        }
        assertArrayEquals(clip, joined.toByteArray());

        int before = received(0).size();
        for (int i = 0; i < 4; i++) {
            ServerMessage push = new ServerMessage();
            push.body = bodies[i];
            push.kind = 1;
            assertEquals("success", nm.handlePacket(packet("SvrMsg", push)));
            // Nothing is stored until the end fragment arrives.
            assertEquals(i == 3 ? before + 1 : before, received(0).size());
        }
        // The stored message's source id is the sender's msgSeq.
        assertArrayEquals(clip, ((ChatMessage) received(caller.msgSeq).elementAt(0)).getData());
    }

    @Test
    public void b_assemblerNeedsEveryFragmentInOrder() throws Exception {
        PacketAssembler assembler = PacketAssembler.getInstance();
        byte[] a = {1, 2, 3}, b = {4, 5};
        int before = received(0).size();
        // the end marker may come before the last data fragment
        assertEquals(-1, assembler.onPacketFragment(777L, a, 1, (short) 0, false, 0, 601));
        assertEquals(-1, assembler.onPacketFragment(777L, null, 1, (short) 2, true, 0, 601));
        // 0 means the clip is complete; the stored data gets the AMR header back in front.
        assertEquals(0, assembler.onPacketFragment(777L, b, 1, (short) 1, false, 0, 601));
        assertArrayEquals(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4, 5},
                ((ChatMessage) received(601).elementAt(0)).getData());
        // a missing fragment: the clip waits and nothing is stored
        assertEquals(-1, assembler.onPacketFragment(778L, a, 2, (short) 0, false, 0, 602));
        assertEquals(-1, assembler.onPacketFragment(778L, null, 2, (short) 2, true, 0, 602));
        // fragments out of order are dropped, not reordered
        assertEquals(-1, assembler.onPacketFragment(779L, b, 3, (short) 1, false, 0, 603));
        assertEquals(-1, assembler.onPacketFragment(779L, a, 3, (short) 0, false, 0, 603));
        assertEquals(-1, assembler.onPacketFragment(779L, null, 3, (short) 2, true, 0, 603));
        // Of 601, 602 and 603 only 601 was stored.
        assertEquals(before + 1, received(0).size());
        // a finished clip's id is free again for the sender's next clip
        assertEquals(-1, assembler.onPacketFragment(777L, b, 1, (short) 0, false, 0, 604));
        assertEquals(0, assembler.onPacketFragment(777L, null, 1, (short) 1, true, 0, 604));
        assertArrayEquals(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 4, 5},
                ((ChatMessage) received(604).elementAt(0)).getData());
    }

    @Test
    public void c_usageCountersArePostedEncryptedOncePerPeriod() throws Exception {
        final LinkedBlockingQueue<byte[]> posted = new LinkedBlockingQueue<byte[]>();
        // Port 0 takes a free loopback port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/report", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            posted.add(body.toByteArray());
            // -1: the reply has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        MidpRuntime.jad.setProperty("Report-URL", "http://127.0.0.1:" + http.getAddress().getPort() + "/report");
        // addCount returns the running total and keeps the latest time: 1, then 1 + 2 = 3 at 2000.
        assertEquals(1, RmsStore.addCount("Send_Message", 1, 1000L));
        assertEquals(3, RmsStore.addCount("Send_Message", 2, 2000L));
        nm.onNetworkChanged(true); // counts a reconnect

        ServerSelector.startIfDue();
        byte[] body = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report posted", body);
        Object[] report = server.MessageServer.readReport(body);
        SuiKeyInfo key = (SuiKeyInfo) report[0];
        assertEquals("" + SELF, key.account);
        assertEquals(DeviceInfo.getImei(), key.imei);
        Vector entries = (Vector) report[1];
        assertEquals(2, entries.size());
        CacheEntry sends = (CacheEntry) entries.elementAt(0), reconnects = (CacheEntry) entries.elementAt(1);
        assertEquals(Arrays.asList(10011, 3, 2000L), Arrays.asList(sends.id, sends.count, sends.time));
        assertEquals(Arrays.asList(10021, 1), Arrays.asList(reconnects.id, reconnects.count));
        assertEquals(ServerSelector.getUsageEntry("netWork_Reconnect", 10021).time, reconnects.time);

        ReqReported done = (ReqReported) next("ReqReported", new ReqReported());
        assertEquals(0x200277a8, done.resultCode);
        assertEquals(DeviceInfo.getReportId(), done.reportId);
        assertEquals(320, done.screenHeight);
        assertEquals(240, done.screenWidth);
        // The report time is written after the report, so a second run within the period posts
        // nothing.
        assertTrue(MidpRuntime.await(() -> RmsStore.loadLong("sendRDTime") > 0));
        ServerSelector.startIfDue();
        assertNull("a second report within the period", posted.poll(500, TimeUnit.MILLISECONDS));
        http.stop(0);
    }

    @Test
    public void d_aReportAddressThatCannotOpenLeavesThePoolFree() throws Exception {
        // a scheme the phone has no connection for: the upload fails and the report goes on
        MidpRuntime.jad.setProperty("Report-URL", "htp://127.0.0.1/report");
        runReport();
        assertNotNull(next("ReqReported", new ReqReported()));
        // no scheme at all: opening throws, and the request still goes back to the pool
        MidpRuntime.jad.setProperty("Report-URL", "127.0.0.1/report");
        // Two failed runs, then two acquires: the second must still get a request.
        runReport();
        runReport();
        HttpPool pool = HttpPool.getInstance();
        HttpRequest first = pool.acquire("http://127.0.0.1/"), second = pool.acquire("http://127.0.0.1/");
        assertNotNull(second);
        pool.release(first);
        pool.release(second);
    }

    /** Starts a due usage report and waits for it to end. */
    private static void runReport() throws Exception {
        // A report time of 0 makes the report due now.
        RmsStore.saveRdTime(0);
        ServerSelector.startIfDue();
        // The report runs on the private static thread in task; joining it, up to 5 s, waits for
        // its end.
        java.lang.reflect.Field task = ServerSelector.class.getDeclaredField("task");
        task.setAccessible(true);
        ((Thread) task.get(null)).join(5000);
    }

    /** The stored received voice messages, with this source id unless it is 0. */
    private static Vector received(long id) {
        Vector found = new Vector();
        ItemList all = ConversationStore.loadMessages();
        for (int i = 0; i < all.size(); i++) {
            ChatMessage m = (ChatMessage) all.get(i);
            // State 1 and subtype 8 mark a received voice message.
            if (m.getState() == 1 && m.getSubType() == 8 && (id == 0 || m.getSourceId() == id)) {
                found.addElement(m);
            }
        }
        return found;
    }

    private static JceStructBase next(String name, JceStructBase template) throws Exception {
        return SessionJobsTest.next(sent, name, template);
    }

    /** A pushed packet built by the server stand-in's code. */
    private static byte[] packet(String name, JceStructBase body) throws IOException {
        return server.MessageServer.frame(SELF, 1, name, name, body);
    }
}
