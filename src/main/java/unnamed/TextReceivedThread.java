package unnamed;

/**
 * Sends the delivery receipt for a pushed message that has just been stored. Storing it already
 * refreshed the chat list or the open conversation (MessageCache.addMessage).
 */
class TextReceivedThread extends Thread {
    private NetworkManager owner;
    private long fromUin;
    private ClientBody body;

    TextReceivedThread(NetworkManager owner, long fromUin, ClientBody body) {
        this.owner = owner;
        this.fromUin = fromUin;
        this.body = body;
    }

    public final void run() {
        // The send runs on this thread, not the caller's. body.seq names the message the receipt
        // acknowledges.
        owner.sendDeliveredReceipt(fromUin, body.seq);
    }
}
