package unnamed;

/**
 * Receipt for a voice message whose fragments are all in and stored.
 */
final class AudioReceivedThread extends TextReceivedThread {
    /**
     * It overrides nothing, so it acts exactly as TextReceivedThread.
     */
    AudioReceivedThread(NetworkManager owner, long fromUin, ClientBody body) {
        super(owner, fromUin, body);
    }
}
