package unnamed;

import static org.junit.Assert.*;
import static unnamed.ScreenFlowTest.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.tencent.AppController;

/**
 * A first run (nothing stored): the splash, then the activation screen and its number and code
 * checks, driven with keys and the system TextBox's commands.
 */
public class FirstRunFlowTest {
    private static Scene whileLoading;

    @BeforeClass
    public static void start() throws Exception {
        midlet = MidpRuntime.init();
        // The loader thread waits on RmsStore's lock to read the login, so this is the scene
        // shown before anything stored is read.
        synchronized (RmsStore.class) {
            MIDletBridge.getMIDletAccess(midlet).startApp();
            // The scene must be read while the lock is still held; once it is released the loader
            // may already have replaced it.
            whileLoading = scene();
        }
    }

    /** Job 1: the splash shows while loading; without a stored login the activation screen follows. */
    @Test
    public void firstRunShowsSplashThenActivation() throws Exception {
        assertTrue(whileLoading instanceof Config);
        assertTrue(MidpRuntime.await(() -> scene() instanceof ActivateScreen));
        assertFalse(AppController.loggedIn);
        // The activation scene is drawn on the Screens canvas, so that canvas, not a system
        // screen, ends up current.
        assertTrue(MidpRuntime.await(() -> Display.getDisplay(midlet).getCurrent() == Screens.getInstance()));
    }

    /** Job 2: an empty number, an 11-digit 1… number outside China and a short code get their dialogs. */
    @Test
    public void activationRejectsWrongNumbersAndCodes() throws Exception {
        assertTrue(MidpRuntime.await(() -> scene() instanceof ActivateScreen));
        keys(LSK); // Activate with no number
        assertTrue(shows("Wrong Phone NO."));
        keys(LSK);
        assertFalse(shows("Wrong Phone NO."));

        keys(FIRE, FIRE); // region list, confirm the first: America
        keys(DOWN, FIRE);
        enter("PhoneNO", "13800001111");
        // Binding and then closing a socket gives a local port with no listener, so the next
        // connect fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        MidpRuntime.jad.setProperty("Server-Port", String.valueOf(closed.getLocalPort()));
        closed.close();
        keys(DOWN, FIRE); // Get Activation Code, no server
        assertTrue(shows("Network error,please check network setting!"));
        keys(LSK);
        // a listening port: the number check runs once connected (nothing is read from it)
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The next attempt connects to this new port, so the app reads the port again for each
        // connection.
        MidpRuntime.jad.setProperty("Server-Port", String.valueOf(server.getLocalPort()));
        keys(FIRE);
        assertTrue(shows("Wrong Phone NO."));
        keys(LSK);
        keys(UP, FIRE); // a '+' that the phone-number box allows
        enter("PhoneNO", "+13800001111");
        keys(DOWN, FIRE);
        assertTrue(shows("Wrong Phone NO."));
        keys(LSK, UP, FIRE);
        enter("PhoneNO", "13800001111");
        keys(DOWN);

        keys(UP, UP, FIRE); // region list: the 11th entry is China
        // Ten DOWN presses move from entry 1 to entry 11.
        for (int i = 0; i < 10; i++) {
            keys(DOWN);
        }
        keys(FIRE);
        // The chosen region is stored as soon as it is confirmed, as its dialling prefix, before
        // any activation.
        assertEquals("+86", RmsStore.loadCountryId());
        keys(DOWN, DOWN, FIRE);
        assertTrue(shows("The activation code has been sent via SMS"));
        keys(RSK); // stay in the app

        keys(DOWN, FIRE);
        enter("Activation Code", "123");
        keys(LSK);
        assertTrue(shows("Wrong Activation Code!"));
    }

    /** Types the text into the system TextBox the screen opened and confirms it with OK. */
    private static void enter(String title, String text) throws InterruptedException {
        ((TextBox) awaitScreen(title)).setString(text);
        command("OK");
    }
}
