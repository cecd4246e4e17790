package unnamed;

/**
 * Value comparison for the struct equals methods; byte, short and int fields widen to long.
 */
public final class StructUtil {
    public static boolean valuesEqual(long a, long b) {
        return a == b;
    }
}
