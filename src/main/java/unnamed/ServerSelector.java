package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.tencent.MainMidlet;

/**
 * The usage report's settings and counters, read by ReportTask. startIfDue runs the report at most
 * once a period (the JAD's Report-Period, in seconds); ReportTask stores the report time after
 * sending.
 */
final class ServerSelector {
    private static ReportTask task;
    private String reportUrl;

    private ServerSelector() {
        reportUrl = Screens.getInstance().getMidlet().getAppProperty("Report-URL");
    }

    /**
     * Called on each heartbeat. A first run has no stored time (0) and reports at once.
     */
    static synchronized void startIfDue() {
        // Report-Period is in seconds, so 3600 becomes 3,600,000 ms. A missing or non-numeric
        // property throws NumberFormatException.
        long period = Long.parseLong(Screens.getInstance().getMidlet().getAppProperty("Report-Period")) * 1000L;
        // Only one report thread runs at a time. A running task blocks a new one even when the
        // period has passed.
        if ((task == null || !task.isAlive())
                && System.currentTimeMillis() - RmsStore.loadLong("sendRDTime") >= period) {
            // Report-URL is read here, once for each report.
            task = new ReportTask(new ServerSelector());
            task.start();
        }
    }

    static SuiKeyInfo getUsageKey(ServerSelector selector) {
        SuiKeyInfo key = new SuiKeyInfo();
        key.imei = DeviceInfo.getImei();
        key.channel = MainMidlet.appChannel;
        key.account = String.valueOf(Session.getInstance().getUin());
        return key;
    }

    /**
     * The counter RmsStore.addCount keeps under name (int count, long time), or null when it was
     * never counted.
     */
    static CacheEntry getUsageEntry(String name, int id) {
        byte[] data = RmsStore.readRecord(name);
        if (data == null) {
            return null;
        }
        // The record is an int count followed by a long time, 12 bytes. A shorter record gives
        // null.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        CacheEntry entry = new CacheEntry();
        entry.id = id;
        try {
            entry.count = in.readInt();
            entry.time = in.readLong();
        } catch (IOException e) {
            return null;
        }
        return entry;
    }

    static String getReportUrl(ServerSelector selector) {
        return selector.reportUrl;
    }

    /**
     * Profile 0 of HttpRequest.configure: a direct connection with the default headers.
     */
    static int getProxyType(ServerSelector selector) {
        // Always profile 0, whatever the selector.
        return 0;
    }
}
