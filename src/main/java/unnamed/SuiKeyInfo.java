package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Tags 0 to 14 must stay the same in writeTo and readFrom. Tags 0 to 4 are required when reading,
 * and the rest are optional.
 */
public final class SuiKeyInfo extends JceStructBase {
    public String imei;
    public String channel;
    public String salt;
    public String iv;
    public String seed;
    private String extraA;
    private String extraB;
    public int flags;
    public String url;
    public String account;
    public String password;
    private String extraC;
    private int version;
    public String data;
    private int timestamp;

    /**
     * version and timestamp keep Java's default of 0.
     */
    public SuiKeyInfo() {
        this.imei = "";
        this.channel = "";
        this.salt = "";
        this.iv = "";
        this.seed = "";
        this.extraA = "";
        this.extraB = "";
        this.flags = 0;
        this.url = "";
        this.account = "";
        this.password = "";
        this.extraC = "";
        this.data = "";
    }

    public final String getClassName() {
        return "QQPIM.SUIKey";
    }

    /**
     * Compares all fifteen fields, the private ones included. String fields are compared with
     * equals, so none of them may be null here.
     */
    public final boolean equals(Object otherObj) {
        SuiKeyInfo other = (SuiKeyInfo) otherObj;
        return this.imei.equals(other.imei)
                && this.channel.equals(other.channel)
                && this.salt.equals(other.salt)
                && this.iv.equals(other.iv)
                && this.seed.equals(other.seed)
                && this.extraA.equals(other.extraA)
                && this.extraB.equals(other.extraB)
                && StructUtil.valuesEqual(this.flags, other.flags)
                && this.url.equals(other.url)
                && this.account.equals(other.account)
                && this.password.equals(other.password)
                && this.extraC.equals(other.extraC)
                && StructUtil.valuesEqual(this.version, other.version)
                && this.data.equals(other.data)
                && StructUtil.valuesEqual(this.timestamp, other.timestamp);
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.imei, 0);
        os.write(this.channel, 1);
        os.write(this.salt, 2);
        os.write(this.iv, 3);
        os.write(this.seed, 4);
        // Optional string fields are written only when not null. Tags 0 to 4 and the int fields
        // are always written.
        if (this.extraA != null) {
            os.write(this.extraA, 5);
        }
        if (this.extraB != null) {
            os.write(this.extraB, 6);
        }
        os.write(this.flags, 7);
        if (this.url != null) {
            os.write(this.url, 8);
        }
        if (this.account != null) {
            os.write(this.account, 9);
        }
        if (this.password != null) {
            os.write(this.password, 10);
        }
        if (this.extraC != null) {
            os.write(this.extraC, 11);
        }
        os.write(this.version, 12);
        if (this.data != null) {
            os.write(this.data, 13);
        }
        os.write(this.timestamp, 14);
    }

    public final void readFrom(JceInputStream is) throws EOFException {
        this.imei = is.read(this.imei, 0, true);
        this.channel = is.read(this.channel, 1, true);
        this.salt = is.read(this.salt, 2, true);
        this.iv = is.read(this.iv, 3, true);
        this.seed = is.read(this.seed, 4, true);
        this.extraA = is.read(this.extraA, 5, false);
        this.extraB = is.read(this.extraB, 6, false);
        // Passes 0, not the previous flags value, into the optional read of tag 7.
        this.flags = 0;
        this.flags = is.read(this.flags, 7, false);
        this.url = is.read(this.url, 8, false);
        this.account = is.read(this.account, 9, false);
        this.password = is.read(this.password, 10, false);
        this.extraC = is.read(this.extraC, 11, false);
        this.version = is.read(this.version, 12, false);
        this.data = is.read(this.data, 13, false);
        this.timestamp = is.read(this.timestamp, 14, false);
    }
}
