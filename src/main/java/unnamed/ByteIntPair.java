/*
 * Mutable holder pairing a byte kind with an int value; both start at zero.
 */
package unnamed;

public final class ByteIntPair {

    public byte kind;
    public int value;

    public ByteIntPair() {
    }
}
