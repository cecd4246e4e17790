/*
 * Moves a RequestHeader and a nickname string through the Jce streams under the name KQQ.PushID;
 * reading requires both tags.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Pairs a request header at tag 0 with a nickname at tag 1.
 */
public final class PushId extends JceStructBase {
    public RequestHeader identity;
    public String nickname;

    /**
     * Both fields start non-null, so equals and writeTo can use them straight after construction.
     */
    public PushId() {
        this.identity = new RequestHeader();
        this.nickname = "";
    }

    @Override
    public final String getClassName() {
        return "KQQ.PushID";
    }

    @Override
    public final boolean equals(final Object o) {
        final PushId other = (PushId) o;
        return identity.equals(other.identity) && nickname.equals(other.nickname);
    }

    @Override
    public final void writeTo(final JceOutputStream oos) throws IOException {
        oos.write(this.identity, 0);
        oos.write(this.nickname, 1);
    }

    @Override
    public final void readFrom(final JceInputStream in) throws EOFException {
        // A fresh RequestHeader is handed to in.read for tag 0, and the returned object, cast
        // back, becomes identity.
        this.identity = new RequestHeader();
        this.identity = (RequestHeader) in.read(this.identity, 0, true);
        this.nickname = in.read(this.nickname, 1, true);
    }


}
