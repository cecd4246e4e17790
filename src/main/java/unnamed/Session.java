/*
 * Holds the logged-in user's uin, login time and nickname in a lazily created singleton. Both
 * numbers start at 0. setNickname also caches the nickname's UTF-8 bytes, so getNicknameBytes
 * returns null until it has been called.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Session {

    private long loginTime;
    private long uin;
    private String nickname;
    private byte nicknameBytes[];
    private static Object lock = new Object();
    private static Session instance;

    static {
        instance = null;
    }

    private Session() {
        loginTime = 0L;
        uin = 0L;
    }

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads from both creating one.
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

    public final void setNickname(String nickname) {
        this.nickname = nickname;
        try {
            // The UTF-8 bytes are cached here. A null nickname throws NullPointerException.
            this.nicknameBytes = this.nickname.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached array itself is returned, so a change made by one caller is seen by later
     * callers.
     */
    public final byte[] getNicknameBytes() {
        return this.nicknameBytes;
    }

    public final long getUin() {
        return this.uin;
    }

    public final void setUin(long uin) {
        this.uin = uin;
    }

    public final long getLoginTime() {
        return this.loginTime;
    }

    public final void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }


}
