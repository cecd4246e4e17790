// Stand-in for the JSR-75 PIMException.
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException() {
    }

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
