package unnamed;

import static org.junit.Assert.*;
import static unnamed.SessionJobsTest.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.tencent.AppController;
import server.MessageServer;

/**
 * Job 4 (stay online) and job 13 (long activation code): the app logged in from a stored login
 * talks to a loopback socket the test plays the server on, with replies built as the server
 * stand-in builds them. The steps share the singletons, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {
    static final long U = 13700137000L, PUSHED = 13600136000L;
    /**
     * Each status the network callback reports, in order; the later steps count on the earlier
     * ones having left theirs here.
     */
    static final Vector statuses = new Vector();
    static ServerSocket listener;
    static DataInputStream in;
    static DataOutputStream out;
    static Socket peer;
    /**
     * Frame number, incremented before every frame the test sends.
     */
    static int counter;

    @BeforeClass
    public static void storedLogin() throws Exception {
        captureOut();
        MidpRuntime.init();
        AppController.getInstance().mainCanvas = Screens.getInstance();
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        MidpRuntime.jad.setProperty("Server-Port", String.valueOf(listener.getLocalPort()));
        MidpRuntime.jad.setProperty("Report-URL", "http://127.0.0.1:" + freePort() + "/report");   // nobody there
        Session.getInstance().setUin(U);    // what AppController.loadStoredData leaves
        RmsStore.saveLogin(U, "", U);
        NetworkManager.getInstance().setCallback(statuses::add);
    }

    @Test
    public void job04a_loginRepliesPushIdAndLongCode() throws Exception {
        // Connecting sends ReqLogin straight away; the listener's backlog holds the connection
        // until accept takes it.
        assertTrue(NetworkManager.getInstance().connect());
        accept();
        assertEquals(U, login().header.uin);
        reply("RespLogin", login(0, ""));
        // a packet that makes handlePacket throw (SvrMsg without its entry) must not stop the reader
        write(out, MessageServer.frame(U, ++counter, "SvrMsg", "other", MessageServer.header(U, 0, "")));
        // The SvrMsg frame adds no status, so codes 0, 1 and 2 give three.
        reply("RespLogin", login(1, ""));
        reply("RespLogin", login(2, "http://u/force"));
        assertTrue(MidpRuntime.await(() -> statuses.size() == 3));
        // Result 2 takes its update URL from the header's message; result 3 then overwrites it.
        assertEquals("http://u/force", NetworkManager.updateUrl);
        reply("RespLogin", login(3, "http://u/suggest"));
        assertTrue(MidpRuntime.await(() -> statuses.size() == 4));
        assertEquals(Arrays.asList(0, 1, 2, 3), statuses);
        assertEquals("http://u/suggest", NetworkManager.updateUrl);

        // PushID: acked, the pushed identity stored, then a login with it
        PushId push = new PushId();
        push.identity.version = 515;
        push.identity.uin = PUSHED;
        push.nickname = "Pushed";
        reply("PushID", push);
        // The ack has to come before the new login, since frames are read in arrival order.
        next(in, "RespPushID");
        assertEquals(PUSHED, login().header.uin);
        assertEquals(PUSHED, Session.getInstance().getUin());
        // The stored login record starts with the uin as a long, then the nickname in UTF.
        DataInputStream stored = new DataInputStream(new ByteArrayInputStream(RmsStore.readRecord("rmslogin")));
        assertEquals(PUSHED, stored.readLong());
        assertEquals("Pushed", stored.readUTF());

        // job 13: RespLongActivateCode sends the code by SMS to the number it names
        RespLongActivateCode code = new RespLongActivateCode();
        code.header = MessageServer.header(PUSHED, 0, "");
        code.code = "4321";
        code.message = "10690000";
        reply("RespLongActivateCode", code);
        awaitPrinted("SMS to sms://10690000: 4321");
    }

    @Test
    public void job04b_reconnectsAndLogsInAfterTheServerDropsTheLink() throws Exception {
        // The same port is bound again, because Server-Port is not changed and the app reconnects
        // to it.
        int port = listener.getLocalPort();
        listener.close();
        // Closing the peer is what drops the app's link.
        peer.close();
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // Eight seconds leaves room for the two-second retry.
        listener.setSoTimeout(8000);
        accept();   // ConnectionMonitor retries 2 s after the link is lost
        assertEquals(PUSHED, login().header.uin);
        reply("RespLogin", login(0, ""));
        // The relogin adds a fifth status, result 0.
        assertTrue(MidpRuntime.await(() -> statuses.size() == 5 && statuses.lastElement().equals(0)));
        assertTrue(MessageSender.connected);
    }

    @Test
    public void job04c_keyErrorReturnsToActivation() throws Exception {
        reply("KeyError", MessageServer.header(PUSHED, 1, "unknown uin"));
        assertTrue(MidpRuntime.await(() -> Screens.getInstance().getCurrentScene() instanceof ActivateScreen));
        // A KeyError clears the uin to 0 and deletes the stored login.
        assertEquals(0, Session.getInstance().getUin());
        assertNull(RmsStore.readRecord("rmslogin"));
    }

    private static void accept() throws IOException {
        peer = listener.accept();
        // A frame that never arrives fails the read after five seconds instead of hanging the
        // test.
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
        out = new DataOutputStream(peer.getOutputStream());
    }

    private static LoginRequest login() throws Exception {
        return (LoginRequest) next(in, "ReqLogin").getByName(new LoginRequest(), "ReqLogin");
    }

    private static RespLogin login(int result, String message) {
        RespLogin l = new RespLogin();
        l.header = MessageServer.header(U, result, message);
        l.uin = U;
        l.nickname = "";
        l.items = new Vector();
        l.items.addElement(Integer.valueOf(30));
        return l;
    }

    private static void reply(String name, JceStructBase body) throws IOException {
        write(out, MessageServer.frame(U, ++counter, name, name, body));
    }
}
