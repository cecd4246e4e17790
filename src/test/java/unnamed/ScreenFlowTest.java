package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

import com.tencent.AppController;

/**
 * A stored login: start on the contact list, then search, invite by SMS and the settings, in this
 * order, as a user drives them with keys and the system screens' commands. Also holds the key,
 * screen-text and command helpers FirstRunFlowTest uses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreenFlowTest {
    /**
     * Codes as the canvas gets them: negative for navigation and soft keys, while digits and '#'
     * are sent as their character codes, e.g. '5' is 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    static MIDlet midlet;

    @BeforeClass
    public static void startWithStoredLogin() throws Exception {
        midlet = MidpRuntime.init();
        // The login record must be stored before startApp, which reads it and so opens the contact
        // list here.
        RmsStore.saveLogin(13700000000L, "13700000000", 1234L);
        RecordStore rs = RmsStore.openStore("quter_record_store", true);
        String[][] quters = {{"Carol", "+447700900333"}, {"Dan", "13900002222"}, {"Alice", "13800001111"}, {"Miss Q", "10002"}};
        for (int i = 0; i < quters.length; i++) {
            Account a = new Account();
            a.setNickname(quters[i][0]);
            a.setPhone(quters[i][1]);
            byte[] b = a.toBytes();
            rs.addRecord(b, 0, b.length);
        }
        rs.closeRecordStore();
        // The app starts only after the quter store is filled and closed, so the list is built
        // from the four records.
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    /** Job 1: a stored login opens the contact list with the stored account and quters. */
    @Test
    public void a_storedLoginOpensContactList() throws Exception {
        // The scene may change after startApp returns, so it is polled rather than read once.
        assertTrue(MidpRuntime.await(() -> scene() instanceof SessionState));
        assertTrue(AppController.loggedIn);
        assertEquals(13700000000L, Session.getInstance().getUin());
        assertEquals("13700000000", AppController.account);
        assertTrue(shows("connect now?"));
        keys(RSK); // Cancel: stay offline
        assertFalse(shows("connect now?"));
        // the own "Miss Q" service record is the fixed header row, not one of the quters
        assertTrue(shows("Total 3 quters"));
    }

    /** Job 5: '5' opens the search box; digits filter by number, letters by name in any case. */
    @Test
    public void b_searchFiltersQuters() throws Exception {
        keys('5', '1', '3', '9');
        assertTrue(shows("Total 1 quter") && shows("Dan") && !shows("Alice"));
        // '5' only opened the search box, so three presses empty "139".
        keys(RSK, RSK, RSK); // Clear takes the digits back one by one
        assertTrue(shows("Total 3 quters"));
        keys('#', '3'); // ABC mode: "D"
        assertTrue(shows("Total 1 quter") && shows("Dan"));
        keys(RSK, '#', '3'); // abc mode: "d"
        assertTrue(shows("Total 1 quter") && shows("Dan"));
        keys(RSK, RSK); // clear, then Back leaves the search
        assertTrue(shows("Total 3 quters") && shows("click 5 to search"));
        keys('5', '3'); // "d" again, then Menu → Feedback → Cancel leaves the search
        assertTrue(shows("Total 1 quter"));
        keys(LSK, '4', RSK);
        assertTrue(shows("Total 3 quters") && shows("click 5 to search"));
        keys('5', '3'); // the same text is applied again
        assertTrue(shows("Total 1 quter") && shows("Dan"));
    }

    /**
     * Jobs 5, 8, 9 and 3 online: select on an empty list, Send Messages on the "Miss Q" row, up in
     * an emptied chat, the recording clock after a late paint, Done with no name typed.
     */
    @Test
    public void ba_emptyRowsMissQChatAndNameOnline() throws Exception {
        // recordSent points Server-Port at its own socket; the old value is put back at the end so
        // later tests reach the earlier server again.
        String port = MidpRuntime.jad.getProperty("Server-Port");
        LinkedBlockingQueue<JceCodec> sent = SessionJobsTest.recordSent();
        assertTrue(NetworkManager.getInstance().connect());
        keys('9', DOWN, DOWN, FIRE); // "dw" finds no one; down to the empty list, select
        assertTrue(shows("Total 0 quter"));
        keys(RSK, RSK, RSK); // clear, leave the search
        keys(UP, LSK, '1'); // the "Miss Q" row, Menu → 1. Send Messages
        assertTrue(scene() instanceof ChatScreen);
        ChatScreen chat = (ChatScreen) scene();
        chat.mode = 0; // the list had the focus when the chat emptied
        chat.refresh();
        keys(FIRE, UP); // select finds no message; up from the empty list goes to text input
        assertEquals(1, chat.mode);
        RmsStore.claimTip(); // the first-time tip was seen
        File empty = File.createTempFile("empty", ".amr"); // a clip of no bytes is not stored
        empty.deleteOnExit();
        System.setProperty("mmapi.capture.file", empty.getPath());
        keys(DOWN, FIRE); // voice mode, start recording
        int[] before = new int[1];
        // The sleep holds the event thread, so no paint runs for over 2 s; the assertion below
        // requires the next paint to move the clock past this reading.
        onUiThread(() -> { // no paint for 2 s
            try {
                Thread.sleep(2100);
            } catch (InterruptedException e) {
            }
            before[0] = ChatScreen.elapsedSeconds;
        });
        assertTrue(shows("please speak"));
        assertTrue(ChatScreen.elapsedSeconds > before[0]);
        keys(FIRE); // stop
        // The name screen whose Done (LSK) sends ReqSetInfo.
        Screens.getInstance().show(new MainScreen(), false);
        keys(LSK); // Done with no name typed
        ReqSetInfo info = (ReqSetInfo) SessionJobsTest.next(sent, "ReqSetInfo", new ReqSetInfo());
        // No name typed still sends one item, with a zero-length UTF-8 value.
        assertEquals("", new String(((InfoItem) info.items.elementAt(0)).value, "UTF-8"));
        assertTrue(scene() instanceof SessionState && shows("Total 3 quters"));
        // Disconnect before the port is restored, so the connection to the recording socket is not
        // left open.
        NetworkManager.getInstance().disconnect();
        MidpRuntime.jad.setProperty("Server-Port", port);
    }

    /** Job 6: without phone contacts the typed invite form sends one SMS, never to no number. */
    @Test
    public void c_inviteFormSendsSms() throws Exception {
        // This path needs an empty phone contact cache when the test starts.
        assertEquals(0, ContactCache.contactItems.size());
        keys(LSK, '3'); // Menu → 3. Invite friends
        Form form = (Form) awaitScreen("Recommend to friends");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // SMS sending prints its message, so System.out is captured; finally restores it even when
        // an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            command("Send"); // empty number: nothing is sent, the form stays
            // An empty task queued behind the command runs only after everything the command
            // queued, so the screen check below sees its outcome.
            onUiThread(() -> { }); // after any screen change the command queued
            assertSame(form, Display.getDisplay(midlet).getCurrent());
            ((TextField) form.get(0)).setString("13911112222");
            command("Send");
            assertTrue(MidpRuntime.await(() -> printed.toString().contains(
                    "SMS to sms://13911112222: Hey, you should get Qute.")));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // The same index from both ends means "SMS to" was printed exactly once, so the Send with
        // an empty number sent nothing.
        assertEquals(text.indexOf("SMS to"), text.lastIndexOf("SMS to"));
        assertTrue(MidpRuntime.await(() -> RmsStore.readRecord("invite_friend") != null));
        // The invite record starts with a count; one sent SMS makes it 1.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(RmsStore.readRecord("invite_friend"))).readInt());
        assertTrue(MidpRuntime.await(() -> Display.getDisplay(midlet).getCurrent() == Screens.getInstance()));
    }

    /** Job 12: the chat list's ringtone setting is stored; confirmed Feedback opens the feedback page. */
    @Test
    public void d_ringtoneAndFeedback() throws Exception {
        keys(LEFT); // the Q (chat list) page
        assertTrue(scene() instanceof ChatListScreen);
        keys(RSK); // dismiss the "no chats yet" tip
        keys(LSK, '2', '2'); // Menu → Set Ringtone → Mute
        assertFalse(NetworkManager.ringOn);
        assertFalse(RmsStore.isRingOn());
        keys(LSK, '2', '1'); // Menu → Set Ringtone → Ringtone
        assertTrue(NetworkManager.ringOn);
        assertTrue(RmsStore.isRingOn());
        keys(RIGHT);
        assertTrue(scene() instanceof SessionState);
        keys(LSK, '4'); // Menu → 4. Feedback
        assertTrue(shows("submit feedback and exit software"));
        keys(LSK);
        assertTrue(MidpRuntime.platformRequests.contains("http://app.example/ecfb/feedback.jsp?appid=YOUR_APP_ID"));
    }

    static Scene scene() {
        return Screens.getInstance().getCurrentScene();
    }

    /** Runs r on the display's event thread, where the handset delivers keys and paints, and waits. */
    static void onUiThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Press and release each key on the canvas, as the handset does. */
    static void keys(int... codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            int key = codes[i];
            // Each key is its own event-thread task, so one key's effects finish before the next
            // press.
            onUiThread(() -> {
                Screens.getInstance().keyPressed(key);
                Screens.getInstance().keyReleased(key);
            });
        }
    }

    /** Whether the current scene draws the text (white space ignored, so wrapped lines count). */
    static boolean shows(String text) throws InterruptedException {
        StringBuffer drawn = new StringBuffer();
        // The scene is painted to a 240 x 320 off-screen image with a matching clip; only the text
        // calls are recorded.
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        onUiThread(() -> scene().paint(new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) { drawn.append(s); }
            public void drawChars(char[] c, int off, int len, int x, int y, int anchor) { drawn.append(c, off, len); }
            public void drawSubstring(String s, int off, int len, int x, int y, int anchor) { drawn.append(s, off, off + len); }
            public void drawChar(char c, int x, int y, int anchor) { drawn.append(c); }
        }));
        // White space is removed from both sides, so text wrapped across several drawString calls
        // still matches, e.g. "Total 3" and "quters" drawn apart.
        return drawn.toString().replaceAll("\\s", "").contains(text.replaceAll("\\s", ""));
    }

    /** Waits for the system screen with this title to be shown. */
    static Screen awaitScreen(String title) throws InterruptedException {
        assertTrue(title, MidpRuntime.await(() -> {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            // The current UI is required too, because command() reads its commands right after
            // this returns.
            return d instanceof Screen && title.equals(d.getTitle()) && access().getCurrentUI() != null;
        }));
        return (Screen) Display.getDisplay(midlet).getCurrent();
    }

    /** Invokes the current system screen's command with this label, as its soft key does. */
    static void command(String label) throws InterruptedException {
        Displayable d = Display.getDisplay(midlet).getCurrent();
        Vector commands = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            CommandUI c = (CommandUI) commands.elementAt(i);
            if (c.getCommand().getLabel().equals(label)) {
                // The command runs on the event thread, as a soft key would, against the screen
                // captured above.
                onUiThread(() -> access().commandAction(c.getCommand(), d));
                return;
            }
        }
        fail("no command " + label);
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Menus, popups and text on their own: array offsets, submenu frames, list paging, FIRE. */
    @Test
    public void z_menusPopupsAndText() throws Exception {
        Vector drawn = new Vector(); // "text@x" per string, "rect@x" per rectangle outline
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) { drawn.addElement(s + "@" + x); }
            public void drawChars(char[] c, int off, int len, int x, int y, int anchor) { drawn.addElement(new String(c, off, len)); }
            public void drawRect(int x, int y, int w, int h) { drawn.addElement("rect@" + x); }
        };
        // Offset 2, length 3 of "abcdef" gives "cde", so the offset must be honoured.
        TextRenderer.drawChars("abcdef".toCharArray(), 2, 3, 0, 0, 20, g);
        assertEquals("cde", drawn.lastElement());

        // a submenu beside the first row of a menu at the top: its frame is drawn where its rows are
        ScrollMenu menu = new ScrollMenu(Screens.getInstance(), 2), sub = new ScrollMenu(Screens.getInstance(), 1);
        menu.addItem(new MenuItem("Send", 1, null, 0));
        menu.addItem(new MenuItem("Set", 2, null, 1));
        sub.addItem(new MenuItem("On", 4, null, 0));
        menu.setPosition(0, 0);
        menu.setOpen(true);
        menu.attachSubMenu(sub, 1);
        drawn.removeAllElements();
        menu.paint(g);
        int subTextX = -1;
        for (int i = 0; i < drawn.size(); i++) {
            // substring(6) drops "1. On@", six characters, leaving the x coordinate.
            if (((String) drawn.elementAt(i)).startsWith("1. On@")) subTextX = Integer.parseInt(((String) drawn.elementAt(i)).substring(6));
        }
        // The submenu frame must be drawn 10 pixels left of its first text.
        assertTrue(subTextX > 10 && drawn.contains("rect@" + (subTextX - 10)));

        // chat list keys: page down and bottom on a list one row short of a page keep it at the top
        ScrollList list = new ScrollList(40);
        for (int i = 0; i < 7; i++) list.addItem("Friend" + i, "0");
        // 52 is '4': on seven rows it selects the last, index 6.
        list.handleKey(52);
        assertEquals(6, list.selectedIndex);
        // 54 is '6'; after a paint the first row must still be at y 40, so the list did not
        // scroll.
        list.handleKey(54);
        list.paintItems(g);
        assertEquals(40, ListItemRow.getRowY((ListItemRow) list.items.get(0)));
        // a selection just below the first page is scrolled into view
        ScrollList longList = new ScrollList(40);
        for (int i = 0; i < 10; i++) longList.addItem("Friend" + i, "0");
        longList.selectedIndex = 8;
        longList.updateThumb();
        drawn.removeAllElements();
        longList.paintItems(g);
        // Row 8 is drawn at x 6 only if the list scrolled to show it.
        assertTrue(drawn.contains("Friend8@6"));

        // FIRE in a popup reports the selection once
        int[] fired = {0};
        PopupPanel popup = new PopupPanel();
        popup.showText("Tips", "Hi", "OK", null, 0, new KeyHandler() {
            public void onLeftSoftKey() { }
            public void onRightSoftKey() { }
            public void onFireKey() { fired[0]++; }
            public void onNumberKey(int key) { }
        });
        // One FIRE must call onFireKey exactly once.
        popup.handleKey(FIRE);
        assertEquals(1, fired[0]);
    }
}
