package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/**
 * Round trips of the request builders, the reply parsers, the Jce encoding and the compression
 * helpers, without a network.
 */
public class ProtocolCodecTest {

    /** Decodes a packet, checks its function name and reads the entry of that name. */
    private static JceStructBase entry(byte[] packet, String name, JceStructBase template) throws Exception {
        // Decoding goes through the client's own codec, and decodeString must find the same
        // function name in the raw packet.
        JceCodec codec = MessageClient.newCodec();
        codec.decode(packet);
        assertEquals(name, codec.getFuncName());
        assertEquals(name, MessageClient.decodeString(packet));
        return codec.getByName(template, name);
    }

    private static byte[] reply(String name, JceStructBase value) throws IOException {
        // A reply is a codec with a server name and one entry stored under its function name.
        JceCodec codec = new JceCodec();
        codec.setServerName("MircoSMS");
        codec.setFuncName(name);
        codec.put(name, value);
        return codec.encode();
    }

    private static RespHeader header(int resultCode, String errorMsg) {
        RespHeader h = new RespHeader();
        // 515 is the same version the request builders write, as the assertions below check.
        h.version = 515;
        h.uin = 10001L;
        h.resultCode = resultCode;
        h.errorMsg = errorMsg;
        return h;
    }

    private static Vector vector(Object a, Object b) {
        Vector v = new Vector();
        v.addElement(a);
        v.addElement(b);
        return v;
    }

    @Test
    public void requestBuildersDecodeToTheirFields() throws Exception {
        MessageClient mc = new MessageClient();
        ReqActivateCode activate = (ReqActivateCode) entry(mc.requestActivateCode(13800000000L, 537032616),
                "ReqActivateCode", new ReqActivateCode());
        assertEquals(13800000000L, activate.header.uin);
        assertEquals(515, activate.header.version);
        assertEquals(537032616, activate.codeType);

        ReqCheckActivateCode check = (ReqCheckActivateCode) entry(mc.requestCheckActivateCode(13800000000L, "4321"),
                "ReqCheckActivateCode", new ReqCheckActivateCode());
        assertEquals("4321", check.code);
        assertEquals(13800000000L, check.header.uin);

        // requestLogin takes its header uin from setUin, while the activation requests take it
        // from their argument.
        mc.setUin(10001L);
        LoginRequest login = (LoginRequest) entry(mc.requestLogin(537032616, "10001", "secret"),
                "ReqLogin", new LoginRequest());
        assertEquals(10001L, login.header.uin);
        assertEquals(537032616, login.loginType);
        assertEquals(5, login.clientVersion);
        assertEquals("10001", login.account);
        assertEquals("secret", login.password);
        assertEquals(132L, login.deviceInfo.value);

        Vector mids = vector(new Long(13800000001L), new Long(13800000002L));
        MidMatchRequest match = (MidMatchRequest) entry(mc.requestMidMatch(mids), "ReqMIDMatch", new MidMatchRequest());
        assertEquals(mids, match.midList);

        assertEquals(10001L, ((HelloRequest) entry(mc.requestHello(), "ReqHello", new HelloRequest())).header.uin);
        assertEquals(5, ((ReqGetOffLineMsg) entry(mc.requestOffLineMsg(5), "ReqGetOffLineMsg", new ReqGetOffLineMsg())).seq);

        ReqReported report = new ReqReported();
        report.resultCode = 537032616;
        report.reportId = "id";
        report.reportTag = "tag";
        report.screenWidth = 240;
        report.screenHeight = 320;
        // equals compares every field, so the whole struct survives the round trip.
        assertEquals(report, entry(mc.requestReported(report), "ReqReported", new ReqReported()));

        RichMessage rich = new RichMessage();
        MsgItem item = new MsgItem();
        item.msgType = 1;
        item.msgData = "hello".getBytes("UTF-8");
        rich.elements = vector(item, item);
        ClientMsgReq msg = (ClientMsgReq) entry(mc.buildRichClientMsg(rich, (short) 5, 77, 10001L, 10002L), "ClientMsg", new ClientMsgReq());
        assertEquals(5, msg.body.type);
        assertEquals(77, msg.body.seq);
        assertEquals(10001L, msg.body.fromUin);
        assertEquals(10002L, msg.body.toUin);
        // The message time is in seconds and comes from the clock, so it only has to be within
        // five seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000L - msg.body.time) < 5);
        // The rich message travels encoded inside body.data.
        RichMessage back = MessageClient.parseRichMessage(msg.body.data);
        assertEquals(2, back.elements.size());
        assertEquals("hello", new String(((MsgItem) back.elements.elementAt(1)).msgData, "UTF-8"));
        assertEquals(rich, back);

        PttStreamData ptt = new PttStreamData();
        ptt.index = 3;
        ptt.type = 1;
        ptt.flag = 2;
        ptt.data = new byte[] {9, 8, 7};
        JceOutputStream pttOut = new JceOutputStream();
        ptt.writeTo(pttOut);
        PttStreamData pttBack = MessageClient.parsePttStreamData(pttOut.toByteArray());
        assertEquals(3, pttBack.index);
        assertEquals(2, pttBack.flag);
        assertArrayEquals(ptt.data, pttBack.data);
        assertEquals(ptt, pttBack);

        ServerMsgResp ack = (ServerMsgResp) entry(mc.buildRespSvrMsg(9, (short) 1, 10002L, 10001L, 1700000000L),
                "RespSvrMsg", new ServerMsgResp());
        assertEquals(9, ack.body.seq);
        assertEquals(1, ack.body.type);
        assertEquals(10002L, ack.body.fromUin);
        assertEquals(10001L, ack.body.toUin);
        // The ack carries the time it is given, not the current time, and empty data.
        assertEquals(1700000000, ack.body.time);
        assertEquals(0, ack.body.data.length);
        assertEquals(10001L, ack.header.uin);

        assertEquals(10001L, ((RespPushId) entry(mc.requestPushId(), "RespPushID", new RespPushId())).header.uin);

        InfoItem name = new InfoItem();
        name.value = "Ann".getBytes("UTF-8");
        // An empty InfoItem still counts as an element.
        ReqSetInfo info = (ReqSetInfo) entry(mc.requestSetInfo(vector(name, new InfoItem())), "ReqSetInfo", new ReqSetInfo());
        assertEquals(2, info.items.size());
        assertEquals("Ann", new String(((InfoItem) info.items.elementAt(0)).value, "UTF-8"));
    }

    @Test
    public void csPackageRoundTrip() throws Exception {
        MessageClient mc = new MessageClient();
        byte[] body = Codec.encodeForType2("inner".getBytes("UTF-8"));
        SeqListener listener = new SeqListener();
        // This build has no listener, yet the next package is still numbered 1 in flags, and its
        // listener is told 1.
        mc.buildCsPackage(1L, (byte) 2, body, null);
        CsPackage cs = MessageClient.decodeCsPackage(mc.buildCsPackage(1700000000123L, (byte) 2, body, listener));
        assertEquals(1700000000123L, cs.seq);
        assertEquals(1, cs.flags);
        assertEquals(1, listener.getSeq());
        assertEquals(2, cs.type);
        assertEquals("inner", new String(ZipUtil.inflate(cs.data), "UTF-8"));
        // With an id, flags carries that id instead of a counter value.
        cs = MessageClient.decodeCsPackage(mc.buildCsPackageWithId(5L, (byte) 1, new byte[0], 42L));
        assertEquals(42, cs.flags);
        assertEquals(0, cs.data.length);
        // Bytes that are not a package decode to null rather than throwing.
        assertNull(MessageClient.decodeCsPackage(new byte[] {1, 2, 3}));

        // Two senders at once: each listener is told its own package's number.
        final MessageClient shared = new MessageClient();
        final SeqListener[] told = {new SeqListener(), new SeqListener()};
        final byte[][] packets = new byte[2][];
        Thread[] senders = new Thread[2];
        synchronized (shared) { // holds nextSeq until both senders wait for it
            for (int i = 0; i < 2; i++) {
                final int n = i;
                senders[i] = new Thread(() -> packets[n] = shared.buildCsPackage(1L, (byte) 2, body, told[n]));
                senders[i].start();
            }
            for (int i = 0; i < 2; i++) {
                // This loop only ends if buildCsPackage locks the MessageClient; once the lock is
                // released both senders race for it.
                while (senders[i].getState() != Thread.State.BLOCKED) {
                    Thread.sleep(5);
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            senders[i].join();
            // Each listener must be told the number in its own package; if the two were crossed,
            // the values would not match.
            assertEquals(MessageClient.decodeCsPackage(packets[i]).flags, told[i].getSeq());
        }
    }

    @Test
    public void repliesParseThroughMessageClient() throws Exception {
        RespActivateCode activate = new RespActivateCode();
        activate.header = header(0, "sent");
        // The listener may be null.
        assertTrue(MessageClient.parseActivateCodeResp(reply("RespActivateCode", activate), null));
        activate.header = header(1, "bad number");
        assertFalse(MessageClient.parseActivateCodeResp(reply("RespActivateCode", activate), null));

        RespCheckActivateCode check = new RespCheckActivateCode();
        check.header = header(0, "sig");
        check.nickname = "Ann";
        UserInfo user = new UserInfo();
        // The uin comes from the reply header (10001), the nickname from the reply body.
        assertTrue(MessageClient.parseCheckActivateCodeResp(reply("RespCheckActivateCode", check), user));
        assertEquals(10001L, user.getUin());
        assertEquals("Ann", user.getNickname());

        RespLogin login = new RespLogin();
        login.header = header(3, "http://127.0.0.1/update");
        login.uin = 10001L;
        login.items = vector(new Integer(30), new Integer(7));
        byte[] loginBytes = reply("RespLogin", login);
        // parseLoginResp returns the header's result code, 3 here.
        assertEquals(3, MessageClient.parseLoginResp(loginBytes, null));
        assertEquals(login.items, ((RespLogin) entry(loginBytes, "RespLogin", new RespLogin())).items);
        // A packet with no RespLogin entry yields 1.
        assertEquals(1, MessageClient.parseLoginResp(reply("RespHello", login), null));

        RespMidMatch match = new RespMidMatch();
        match.header = header(0, "");
        match.midList = vector(new Long(13800000001L), new Long(0L));
        ItemList found = new ItemList();
        // Zero entries in the list are dropped, so only one number is found.
        assertTrue(MessageClient.parseMidMatchResp(reply("RespMIDMatch", match), found));
        assertEquals(1, found.getItems().size());
        assertEquals(new Long(13800000001L), found.getItems().elementAt(0));

        RespClientMessage sent = new RespClientMessage();
        sent.head = header(0, "");
        assertTrue(MessageClient.parseClientMsgResp(reply("RespClientMsg", sent)));

        RespLongActivateCode longCode = new RespLongActivateCode();
        longCode.header = header(0, "");
        longCode.code = "5678";
        longCode.message = "127.0.0.1";
        byte[] longBytes = reply("RespLongActivateCode", longCode);
        assertTrue(MessageClient.parseLongActivateCodeResp(longBytes, null));
        assertEquals(longCode, entry(longBytes, "RespLongActivateCode", new RespLongActivateCode()));

        RespSetInfo setInfo = new RespSetInfo();
        setInfo.header = header(1, "");
        // A nonzero result code makes this parse fail.
        assertFalse(MessageClient.parseSetInfoResp(reply("RespSetInfo", setInfo)));

        GetOffLineMsgResp offline = new GetOffLineMsgResp();
        offline.endSeq = 4;
        OffLineMsgListener left = new OffLineMsgListener();
        assertTrue(MessageClient.parseOffLineMsgResp(reply("RespGetOffLineMsg", offline), left));
        // The listener's count is the reply's endSeq, 4.
        assertEquals(4, left.getCount());

        ServerMessage push = new ServerMessage();
        push.body.type = 1;
        push.body.fromUin = 10002L;
        push.body.data = "hi".getBytes("UTF-8");
        push.kind = 1;
        ServerMessage gotPush = (ServerMessage) entry(reply("SvrMsg", push), "SvrMsg", new ServerMessage());
        assertEquals(10002L, gotPush.body.fromUin);
        assertEquals("hi", new String(gotPush.body.data, "UTF-8"));
        assertEquals(1, gotPush.kind);

        PushId id = new PushId();
        id.identity.uin = 10003L;
        id.nickname = "Bob";
        assertEquals(id, entry(reply("PushID", id), "PushID", new PushId()));
    }

    @Test
    public void missingAndOptionalTags() throws Exception {
        // A RequestHeader has no tag 2, which RespHeader requires.
        HelloRequest hello = new HelloRequest();
        try {
            entry(reply("RespLogin", hello), "RespLogin", new RespLogin());
            fail();
        } catch (WrappedException expected) {
        }
        JceCodec empty = new JceCodec();
        empty.decode(new JceCodec().encode());
        // An entry that is absent comes back as null, not as an exception.
        assertNull(empty.getByName(new RespLogin(), "RespLogin"));

        RespLogin login = new RespLogin();
        login.header.errorMsg = null;
        RespLogin got = (RespLogin) entry(reply("RespLogin", login), "RespLogin", new RespLogin());
        // A null string is written so that it reads back as "".
        assertEquals("", got.header.errorMsg);
        // A list that was never set stays null after decoding.
        assertNull(got.items);
        RespMidMatch match = new RespMidMatch();
        ItemList found = new ItemList();
        // A reply whose list is empty is still a success, with zero items found.
        assertTrue(MessageClient.parseMidMatchResp(reply("RespMIDMatch", match), found));
        assertEquals(0, found.getItems().size());
        // A reply that lacks its entry is a failure, not a crash.
        byte[] bare = new JceCodec().encode();
        assertFalse(MessageClient.parseMidMatchResp(bare, found));
        assertFalse(MessageClient.parseClientMsgResp(bare));
        ClientBody noData = new ClientBody();
        noData.data = null;
        // A null byte array reads back as an empty array, never null.
        assertEquals(0, ((ClientBody) entry(reply("B", noData), "B", new ClientBody())).data.length);

        // Unknown fields (number, string, list) are skipped up to the struct's end.
        login.header = header(2, "x");
        login.items = vector(new Integer(1), new Integer(2));
        // Reading a RespLogin as RespActivateCode skips the fields the smaller struct does not
        // know and still finds its header.
        RespActivateCode head = (RespActivateCode) entry(reply("RespLogin", login), "RespLogin", new RespActivateCode());
        assertEquals(2, head.header.resultCode);
    }

    @Test
    public void numbersTagsAndTruncation() throws Exception {
        JceOutputStream out = new JceOutputStream();
        // The values need a byte, a short, an int and a long (twice), and each reads back through
        // the narrowest type that holds it.
        long[] values = {-1, 300, -70000, 1L << 40, Long.MIN_VALUE};
        for (int i = 0; i < values.length; i++) {
            out.write(values[i], i * 7);
        }
        out.write(7, 40);
        out.write("\u00e9t\u00e9", 200);
        JceInputStream in = new JceInputStream(out.toByteArray());
        assertEquals(-1, in.read((byte) 0, 0, true));
        assertEquals(300, in.read((short) 0, 7, true));
        assertEquals(-70000, in.read(0, 14, true));
        // Tag 15 was never written, so an optional read returns the given default, 9.
        assertEquals(9L, in.read(9L, 15, false));
        assertEquals(1L << 40, in.read(0L, 21, true));
        assertEquals(Long.MIN_VALUE, in.read(0L, 28, true));
        assertEquals(7, in.read((byte) 0, 40, true));
        assertEquals("\u00e9t\u00e9", in.read("", 200, true));
        try {
            // A required tag past the end of the data is a ProtocolException, not an EOF.
            in.read(0, 201, true);
            fail();
        } catch (ProtocolException expected) {
        }

        CsPackage cs = new CsPackage();
        cs.data = new byte[10];
        out = new JceOutputStream();
        out.write(cs, 0);
        byte[] whole = out.toByteArray();
        // Every truncation of a struct must throw EOFException rather than return part of a
        // struct.
        for (int cut = 1; cut < whole.length; cut++) {
            try {
                new JceInputStream(Arrays.copyOf(whole, cut)).read(new CsPackage(), 0, true);
                fail("cut at " + cut);
            } catch (EOFException expected) {
            }
        }
        byte[] packet = reply("CSPackage", cs);
        try {
            // One byte short of a whole packet fails to decode.
            new JceCodec().decode(Arrays.copyOf(packet, packet.length - 1));
            fail();
        } catch (IOException expected) {
        }
    }

    private static byte[] sample(int n) {
        byte[] b = new byte[n];
        // Every third byte is random and the rest repeat a short text, so the data compresses but
        // not to nothing; seeding with n makes each size reproducible.
        Random r = new Random(n);
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i % 3 == 0 ? r.nextInt() : "abcabcabd".charAt(i % 9));
        }
        return b;
    }

    private static byte[] jdkDeflate(byte[] data, int level) {
        Deflater d = new Deflater(level);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        return out.toByteArray();
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops at -1; a read into a non-empty buffer never returns 0.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void codecAndZipUtilAreInversePairsAndInflateRealDeflate() throws Exception {
        // Includes empty input; 140000 bytes is more than one stored deflate block can hold
        // (65535), so level 0 writes several.
        int[] sizes = {0, 1, 1000, 140000};
        for (int i = 0; i < sizes.length; i++) {
            byte[] data = sample(sizes[i]);
            assertArrayEquals(data, ZipUtil.unzip(Codec.encodeForType1(data)));
            assertArrayEquals(data, ZipUtil.inflate(Codec.encodeForType2(data)));
            // The containers are standard ones.
            assertArrayEquals(data, readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(Codec.encodeForType1(data)))));
            assertArrayEquals(data, readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(Codec.encodeForType2(data)))));
            // Stored, fixed (small inputs) and dynamic Huffman blocks from the JDK.
            for (int level = 0; level <= 9; level += 9) {
                assertArrayEquals(data, ZipUtil.inflate(jdkDeflate(data, level)));
            }
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(gz);
            gzip.write(data);
            gzip.close();
            assertArrayEquals(data, ZipUtil.unzip(gz.toByteArray()));
        }
        byte[] text = "hello hello hello".getBytes("UTF-8");
        assertArrayEquals(text, ZipUtil.inflate(jdkDeflate(text, Deflater.DEFAULT_COMPRESSION)));
        byte[] bad = Codec.encodeForType2(text);
        // The last bytes of a zlib stream are its Adler-32 checksum, so inflate must notice the
        // flipped bit and throw.
        bad[bad.length - 1] ^= 1;
        try {
            ZipUtil.inflate(bad);
            fail();
        } catch (IOException expected) {
        }
        byte[] key = "REPORT_KEY_PLACEHOLDER".getBytes("UTF-8");
        // deriveKey must equal the MD5 digest of the key bytes.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(key), KeyDeriver.deriveKey(key));
    }
}
