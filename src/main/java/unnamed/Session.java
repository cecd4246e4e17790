package unnamed;

import java.io.UnsupportedEncodingException;

public final class Session {

    private long serverTime;
    private long clientTime;
    private String sessionKey;
    private byte sessionKeyBytes[];
    private static Object lock = new Object();
    private static Session instance;

    static {
        instance = null;
    }

    private Session() {
        serverTime = 0L;
        clientTime = 0L;
    }

    /**
     * Lazily created singleton. Creation is guarded by a lock and a second null check.
     */
    public static Session getInstance() {
        if (Session.instance != null) {
            return Session.instance;
        }
        synchronized (Session.lock) {
            if (Session.instance == null) {
                Session.instance = new Session();
            }
        }
        return Session.instance;
    }

    public final void setNickname(String sessionKey) {
        this.sessionKey = sessionKey;
        try {
            // The UTF-8 bytes are cached here. A null key throws NullPointerException.
            this.sessionKeyBytes = this.sessionKey.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final byte[] getSessionKeyBytes() {
        return this.sessionKeyBytes;
    }

    /**
     * Stays 0 until it is set. MainScreen saves this value as the user id.
     */
    public final long getUin() {
        return this.clientTime;
    }

    public final void setUin(long n) {
        this.clientTime = n;
    }

    public final long getLoginTime() {
        return this.serverTime;
    }

    public final void setLoginTime(long n) {
        this.serverTime = n;
    }


}
