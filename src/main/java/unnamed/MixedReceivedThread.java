package unnamed;

/**
 * Receipt for a stored rich message (text and voice parts).
 */
final class MixedReceivedThread extends TextReceivedThread {
    /**
     * Adds no behaviour of its own; everything comes from TextReceivedThread.
     */
    MixedReceivedThread(NetworkManager owner, long fromUin, ClientBody body) {
        super(owner, fromUin, body);
    }
}
