package unnamed;

import java.util.Random;

import com.tencent.MainMidlet;

/**
 * Device identity for the login (account and password) and the usage report.
 */
final class DeviceInfo {
    private static String imei;

    /**
     * The platform's IMEI when the handset exposes one; otherwise a number made up on the first
     * run and kept in the "imeireport" store, so every run logs in with the same value.
     */
    static synchronized String getImei() {
        // Synchronized, so two threads on a first run can't make and save different numbers.
        if (imei == null) {
            imei = System.getProperty("com.nokia.IMEI");
            if (imei == null) {
                imei = System.getProperty("phone.imei");
            }
            // An empty property counts as no IMEI.
            if (imei == null || imei.length() == 0) {
                imei = RmsStore.loadString("imeireport");
                if (imei.length() == 0) {
                    // 13 digits of clock and 2 random digits: 15 digits like a real IMEI.
                    imei = String.valueOf(System.currentTimeMillis()) + (10 + new Random().nextInt(90));
                    // Saved so later runs reuse it.
                    RmsStore.saveImei(imei);
                }
            }
        }
        return imei;
    }

    /**
     * The report id is always the login IMEI.
     */
    static String getReportId() {
        return getImei();
    }

    static String getReportTag() {
        return MainMidlet.appChannel;
    }
}
