// Stand-in for the app's messaging server: a loopback program that speaks the client's own protocol
// (4-byte big-endian length + one JceCodec "CSPackage" packet per frame) with the project's protocol
// classes, keeps its state in memory (the users also in an optional --state file, so a restart keeps
// them), and takes the encrypted HTTP usage report.
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import unnamed.*;

public final class MessageServer {
    private static final int HEARTBEAT_SECONDS = 30;
    private static final int DELTA = 0x9E3779B9;

    /** An activated phone number; its uin is the number. */
    private static final class User {
        final long uin;
        String nickname = "";
        String imei;    // account of the first login since activation; another device gets result 1
        Conn conn;      // set while logged in on an open socket
        final LinkedList<ClientBody> kept = new LinkedList<>();

        User(long uin) {
            this.uin = uin;
        }
    }

    private static final class Conn {
        final Socket socket;
        final DataOutputStream out;
        long uin;       // sent as CSPackage tag 0 of every reply

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, String> codes = new HashMap<>();  // phone number -> pending activation code
    private final Map<Long, Conn> askers = new HashMap<>();   // phone number -> socket that asked for a code
    private final Random random = new Random();
    private final int forceBelow;
    private final int suggestBelow;
    private final String updateUrl;
    private final File state;  // null: the users live only in memory
    private int counter;

    private MessageServer(int forceBelow, int suggestBelow, String updateUrl, File state) throws IOException {
        this.forceBelow = forceBelow;
        this.suggestBelow = suggestBelow;
        this.updateUrl = updateUrl;
        this.state = state;
        if (state != null && state.exists()) {
            for (String line : Files.readAllLines(state.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                User u = new User(Long.parseLong(f[0]));
                u.nickname = f[1];
                u.imei = f[2].isEmpty() ? null : f[2];
                users.put(u.uin, u);
            }
        }
    }

    /** Writes every user as "uin TAB nickname TAB imei" to the state file, if there is one. */
    private void save() throws IOException {
        if (state == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (User u : users.values()) {
            text.append(u.uin).append('\t').append(u.nickname).append('\t').append(u.imei == null ? "" : u.imei).append('\n');
        }
        Files.write(state.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Args: [port] [--http-port P] [--force-below N] [--suggest-below M] [--state FILE]. */
    public static void main(String[] args) throws IOException {
        int port = 14000;
        int httpPort = 14080;
        int force = 0;
        int suggest = 0;
        File state = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--force-below")) {
                force = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--suggest-below")) {
                suggest = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--state")) {
                state = new File(args[++i]);
            } else if (args[i].equals("--http-port")) {
                httpPort = Integer.parseInt(args[++i]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        MessageServer server = new MessageServer(force, suggest, "http://127.0.0.1:" + httpPort + "/update", state);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/report", exchange -> {
            try {
                server.printReport(readAll(exchange.getRequestBody()));
            } catch (Exception e) {
                log("report: cannot decode: " + e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        ServerSocket listener = new ServerSocket(port, 50, loopback);
        log("listening on 127.0.0.1:" + port + ", report at http://127.0.0.1:" + httpPort + "/report");
        Thread console = new Thread(server::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket socket = listener.accept();
            new Thread(() -> server.serve(socket)).start();
        }
    }

    private void serve(Socket socket) {
        Conn c;
        try {
            c = new Conn(socket);
        } catch (IOException e) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            log("connect " + socket.getRemoteSocketAddress());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                synchronized (this) {
                    try {
                        handle(c, frame);
                    } catch (Exception e) {
                        log("bad packet: " + e);
                    }
                }
            }
        } catch (IOException e) {
            log("disconnect " + socket.getRemoteSocketAddress() + " uin " + c.uin);
        }
        synchronized (this) {
            for (User u : users.values()) {
                if (u.conn == c) {
                    u.conn = null;
                }
            }
            askers.values().removeIf(x -> x == c);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Conn c, byte[] frame) throws Exception {
        JceCodec outer = new JceCodec();
        outer.decode(frame);
        CsPackage cs = (CsPackage) outer.getByName(new CsPackage(), "CSPackage");
        if (cs == null) {
            log("<- frame without CSPackage");
            return;
        }
        byte[] data = cs.type == 0 ? cs.data : cs.type == 1 ? ZipUtil.unzip(cs.data) : ZipUtil.inflate(cs.data);
        JceCodec p = new JceCodec();
        p.decode(data);
        String func = p.getFuncName();
        switch (func) {
            case "ReqActivateCode": {
                ReqActivateCode r = (ReqActivateCode) p.getByName(new ReqActivateCode(), func);
                long phone = r.header.uin & Long.MAX_VALUE;     // CommonUtil.setHighBit marks bit 63
                String code = newCode(phone);
                askers.put(phone, c);
                log("<- ReqActivateCode phone " + phone);
                log("SMS to " + phone + ": activation code " + code);
                RespActivateCode a = new RespActivateCode();
                a.header = header(phone, 0, "");
                reply(c, "RespActivateCode", a);
                break;
            }
            case "ReqCheckActivateCode": {
                ReqCheckActivateCode r = (ReqCheckActivateCode) p.getByName(new ReqCheckActivateCode(), func);
                Long phone = find(codes, r.header.uin & Long.MAX_VALUE);
                boolean right = phone != null && codes.get(phone).equals(r.code);
                log("<- ReqCheckActivateCode phone " + (r.header.uin & Long.MAX_VALUE) + " code " + r.code
                        + (right ? " (right)" : " (wrong)"));
                RespCheckActivateCode a = new RespCheckActivateCode();
                if (right) {
                    codes.remove(phone);
                    User u = users.computeIfAbsent(phone, User::new);
                    u.imei = null;
                    c.uin = u.uin;
                    a.header = header(u.uin, 0, "");
                    a.nickname = u.nickname;
                    save();
                } else {
                    a.header = header(0, 1, "wrong activation code");
                }
                reply(c, "RespCheckActivateCode", a);
                break;
            }
            case "ReqLogin": {
                LoginRequest r = (LoginRequest) p.getByName(new LoginRequest(), func);
                User u = users.get(r.header.uin);
                int result = u == null ? -1 : r.clientVersion < forceBelow ? 2 : r.clientVersion < suggestBelow ? 3
                        : u.imei != null && !u.imei.equals(r.account) ? 1 : 0;
                log("<- ReqLogin uin " + r.header.uin + " version " + r.clientVersion + " account " + r.account
                        + (u == null ? ": unknown uin" : ": result " + result));
                if (u == null) {
                    reply(c, "KeyError", header(r.header.uin, 1, "unknown uin"));
                    break;
                }
                if (result == 0 || result == 3) {
                    u.imei = r.account;
                    u.conn = c;
                    c.uin = u.uin;
                    save();
                }
                RespLogin l = new RespLogin();
                l.header = header(u.uin, result, result == 2 || result == 3 ? updateUrl : "");
                l.uin = u.uin;
                l.nickname = u.nickname;
                l.items = new Vector();
                l.items.addElement(HEARTBEAT_SECONDS);
                reply(c, "RespLogin", l);
                break;
            }
            case "ReqHello":
                log("<- ReqHello uin " + c.uin);
                reply(c, "RespHello", header(c.uin, 0, ""));
                break;
            case "ReqSetInfo": {
                ReqSetInfo r = (ReqSetInfo) p.getByName(new ReqSetInfo(), func);
                User u = users.get(r.header.uin);
                for (Object o : r.items) {
                    InfoItem item = (InfoItem) o;
                    if (item.type == 0 && u != null) {
                        u.nickname = new String(item.value, StandardCharsets.UTF_8);
                    }
                }
                log("<- ReqSetInfo uin " + r.header.uin + (u == null ? " (unknown)" : " nickname " + u.nickname));
                save();
                RespSetInfo s = new RespSetInfo();
                s.header = header(r.header.uin, u == null ? 1 : 0, "");
                reply(c, "RespSetInfo", s);
                break;
            }
            case "ReqMIDMatch": {
                MidMatchRequest r = (MidMatchRequest) p.getByName(new MidMatchRequest(), func);
                RespMidMatch m = new RespMidMatch();
                m.header = header(r.header.uin, 0, "");
                m.midList = new Vector();
                for (Object number : r.midList) {
                    if (find(users, Long.parseLong(number.toString())) != null) {
                        m.midList.addElement(number);
                    }
                }
                log("<- ReqMIDMatch uin " + r.header.uin + ": " + r.midList.size() + " numbers, " + m.midList.size()
                        + " users " + m.midList);
                reply(c, "RespMIDMatch", m);
                break;
            }
            case "ClientMsg": {
                ClientBody b = ((ClientMsgReq) p.getByName(new ClientMsgReq(), func)).body;
                Long to = find(users, b.toUin);
                log("<- ClientMsg type " + b.type + " seq " + b.seq + " from " + b.fromUin + " to " + b.toUin
                        + " (" + b.data.length + " bytes)" + (to == null ? " unknown peer" : ""));
                RespClientMessage r = new RespClientMessage();
                r.head = header(b.fromUin, to == null ? 1 : 0, "");
                r.body = b;
                reply(c, "RespClientMsg", r);
                if (to != null) {
                    deliver(users.get(to), b);
                }
                break;
            }
            case "ReqGetOffLineMsg": {
                ReqGetOffLineMsg r = (ReqGetOffLineMsg) p.getByName(new ReqGetOffLineMsg(), func);
                User u = users.get(r.header.uin);
                log("<- ReqGetOffLineMsg uin " + r.header.uin + " up to " + r.seq);
                for (int i = 0; u != null && i < Math.max(r.seq, 1) && !u.kept.isEmpty(); i++) {
                    push(c, u.kept.removeFirst());
                }
                GetOffLineMsgResp g = new GetOffLineMsgResp();
                g.header = header(r.header.uin, u == null ? 1 : 0, "");
                g.endSeq = u == null ? 0 : u.kept.size();
                reply(c, "RespGetOffLineMsg", g);
                break;
            }
            case "ReqReported":
                log("<- ReqReported " + describe(p.getByName(new ReqReported(), func)));
                break;
            default:    // RespSvrMsg and RespPushID are the client's acks of a push
                log("<- " + func + " uin " + cs.seq + " seq " + cs.flags);
        }
    }

    /** Pushes to the peer when it is online, otherwise keeps it for its ReqGetOffLineMsg. */
    private void deliver(User to, ClientBody b) {
        if (to.conn != null) {
            try {
                push(to.conn, b);
                return;
            } catch (IOException e) {
                to.conn = null;
            }
        }
        to.kept.add(b);
        log("kept for offline uin " + to.uin + " (" + to.kept.size() + " waiting)");
    }

    private void push(Conn c, ClientBody b) throws IOException {
        ServerMessage m = new ServerMessage();
        m.body = b;
        m.kind = (byte) (b.type == 2 || b.type == 3 ? 0 : 1);   // 1: a receipt is wanted
        reply(c, "SvrMsg", m);
    }

    /** Sends one inner packet, put and named as name, in a type-2 CSPackage frame. */
    private void reply(Conn c, String name, JceStructBase body) throws IOException {
        byte[] frame = frame(c.uin, ++counter, name, name, body);
        c.out.writeInt(frame.length);
        c.out.write(frame);
        c.out.flush();
        log("-> " + name + " to uin " + c.uin + " seq " + counter);
    }

    /** The packet of one reply: the inner packet func, with body put as entry, in a type-2 CSPackage. */
    public static byte[] frame(long uin, int seq, String func, String entry, JceStructBase body) throws IOException {
        JceCodec inner = new JceCodec();
        inner.setServerName("MircoSMS");
        inner.setFuncName(func);
        inner.put(entry, body);
        CsPackage cs = new CsPackage();
        cs.seq = uin;
        cs.flags = seq;
        cs.type = 2;
        cs.data = Codec.encodeForType2(inner.encode());
        JceCodec outer = new JceCodec();
        outer.setServerName("MircoSMS");
        outer.setFuncName("CSPackage");
        outer.put("CSPackage", cs);
        return outer.encode();
    }

    private void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                synchronized (this) {
                    try {
                        if (w[0].equals("pushid") && w.length == 2) {
                            pushId(number(w[1]));
                        } else if (w[0].equals("longcode") && w.length == 3) {
                            longCode(number(w[1]), w[2]);
                        } else if (!w[0].isEmpty()) {
                            log("commands: pushid <phone> | longcode <phone> <smsNumber>");
                        }
                    } catch (Exception e) {
                        log(line + ": " + e);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** PushID: the uin given to that number (given now if it has none) and its nickname. */
    private void pushId(long phone) throws IOException {
        long key = key(phone);
        Conn c = connFor(key);
        if (c == null) {
            log("no open connection for " + phone);
            return;
        }
        User u = users.computeIfAbsent(key, User::new);
        save();
        PushId p = new PushId();
        p.identity.version = 515;
        p.identity.uin = u.uin;
        p.nickname = u.nickname;
        c.uin = u.uin;
        reply(c, "PushID", p);
    }

    /** RespLongActivateCode: a fresh code for the number and the number the client SMSes it to. */
    private void longCode(long phone, String smsNumber) throws IOException {
        long key = key(phone);
        Conn c = connFor(key);
        if (c == null) {
            log("no open connection for " + phone);
            return;
        }
        RespLongActivateCode a = new RespLongActivateCode();
        a.header = header(key, 0, "");
        a.code = newCode(key);
        a.message = smsNumber;
        reply(c, "RespLongActivateCode", a);
    }

    /** The number as this server knows it: a user's, else one that asked for a code, else itself. */
    private long key(long phone) {
        Long key = find(users, phone);
        if (key == null) {
            key = find(askers, phone);
        }
        return key == null ? phone : key;
    }

    /** The user's logged-in socket, else the socket that asked for a code for that number. */
    private Conn connFor(long key) {
        User u = users.get(key);
        Conn c = u != null && u.conn != null ? u.conn : askers.get(key);
        return c == null || c.socket.isClosed() ? null : c;
    }

    private String newCode(long phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        return code;
    }

    /** The key equal to n, else one whose digits end n's or whose end are n's (7 digits at least). */
    private static Long find(Map<Long, ?> map, long n) {
        if (map.containsKey(n)) {
            return n;
        }
        String s = Long.toString(n);
        for (Long k : map.keySet()) {
            String t = k.toString();
            if (Math.min(s.length(), t.length()) >= 7 && (s.endsWith(t) || t.endsWith(s))) {
                return k;
            }
        }
        return null;
    }

    public static RespHeader header(long uin, int result, String message) {
        RespHeader h = new RespHeader();
        h.version = 515;
        h.uin = uin;
        h.resultCode = result;
        h.errorMsg = message;
        return h;
    }

    private static long number(String text) {
        return Long.parseLong(text.replaceAll("\\D", ""));
    }

    /** Decrypts, decodes and prints one usage report (ReportTask's packet). */
    private void printReport(byte[] body) throws Exception {
        Object[] report = readReport(body);
        StringBuilder text = new StringBuilder("report (" + body.length + " bytes): suikey ");
        text.append(describe(report[0]));
        for (Object entry : (Vector) report[1]) {
            text.append("; entry ").append(describe(entry));
        }
        log(text.toString());
    }

    /** The report's "suikey" SuiKeyInfo and its "vecsui" Vector of CacheEntry. */
    public static Object[] readReport(byte[] body) throws Exception {
        byte[] plain = xxteaDecrypt(body, KeyDeriver.deriveKey("REPORT_KEY_PLACEHOLDER".getBytes("UTF-8")));
        JceCodec codec = new JceCodec();
        codec.decode(plain);
        // JceCodec reads back only structs, so the list under "vecsui" is read from the packet's map
        RequestPacket packet = new RequestPacket();
        packet.readFrom(new JceInputStream(plain));
        Hashtable map = new Hashtable();
        map.put("", new byte[0]);
        map = (Hashtable) new JceInputStream(packet.buffer).read(map, 0, true);
        Vector entries = new Vector();
        entries.addElement(new CacheEntry());
        entries = (Vector) new JceInputStream((byte[]) map.get("vecsui")).read(entries, 0, true);
        return new Object[] {codec.getByName(new SuiKeyInfo(), "suikey"), entries};
    }

    /** Inverse of DataSender.xxteaEncrypt: XXTEA over little-endian words, the last word the length. */
    static byte[] xxteaDecrypt(byte[] data, byte[] key) {
        int n = data.length / 4;
        int[] v = new int[n];
        int[] k = new int[4];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(v);
        ByteBuffer.wrap(key).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(k);
        int rounds = 6 + 52 / n;
        int sum = rounds * DELTA;
        int y = v[0];
        while (rounds-- > 0) {
            int e = sum >>> 2 & 3;
            for (int p = n - 1; p >= 0; p--) {
                int z = v[p > 0 ? p - 1 : n - 1];
                y = v[p] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
            }
            sum -= DELTA;
        }
        byte[] out = new byte[n * 4];
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(v);
        return Arrays.copyOf(out, v[n - 1]);
    }

    /** "field=value ..." of an object's public fields. */
    private static String describe(Object o) throws IllegalAccessException {
        StringBuilder s = new StringBuilder("{");
        for (Field f : o.getClass().getFields()) {
            s.append(s.length() > 1 ? " " : "").append(f.getName()).append('=').append(f.get(o));
        }
        return s.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println(line);
    }
}
