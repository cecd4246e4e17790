package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.tencent.MainMidlet;

/**
 * Test helper: sets up MicroEmulator's MIDP runtime (a 240x320 device, RMS in memory, the app
 * properties of midlet.jad, which a test may override) in the test JVM, and starts the MIDlet's
 * canvas the way AppController does.
 */
public final class MidpRuntime {
    public static final Properties jad = new Properties();
    public static final Vector platformRequests = new Vector();
    private static MainMidlet midlet;

    /**
     * Runs once per JVM: later calls, from other test classes too, get the same MIDlet, so all
     * tests share its runtime and singletons.
     */
    public static synchronized MainMidlet init() throws IOException {
        if (midlet != null) {
            return midlet;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return MidpRuntime.class.getResourceAsStream(name); }
            // Only the MIDlet's requests matter here; they go through the bridge below, which
            // records each URL in platformRequests and also answers false.
            public boolean platformRequest(String url) { return false; }
        };
        final Common common = new Common(context);
        // "--rms memory" keeps record stores in memory, so nothing survives the JVM; the device is
        // 240x320.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // midlet.jad is read from the working directory.
        FileInputStream in = new FileInputStream("midlet.jad");
        jad.load(in);
        in.close();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return common.getRecordStoreManager(); }
            public Launcher getLauncher() { return null; }
            // jad is read at each call, so a property a test sets after init takes effect on the
            // next lookup.
            public String getAppProperty(String key) { return jad.getProperty(key); }
            public InputStream getResourceAsStream(String name) { return MidpRuntime.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            // 1 is MIDP's "allowed", returned for every permission, so nothing is ever refused or
            // prompted.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { platformRequests.addElement(url); return false; }
        });
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new MainMidlet();
        Screens.getInstance().init(midlet);
        return midlet;
    }

    /** Waits up to five seconds for the condition, checking every 20 ms. */
    public static boolean await(Condition condition) throws InterruptedException {
        // 250 checks 20 ms apart is five seconds.
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        // The last check comes after the final sleep, so a condition that becomes true at the end
        // still passes.
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }
}
