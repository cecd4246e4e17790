package unnamed;

/**
 * Value comparison for the struct equals methods; byte, short and int fields widen to long, and
 * byte arrays compare by content.
 */
public final class StructUtil {
    public static boolean valuesEqual(long a, long b) {
        return a == b;
    }

    public static boolean valuesEqual(byte[] a, byte[] b) {
        // Two nulls are equal; a null and an array never are.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
