package unnamed;

/**
 * Asks for the next batch of offline messages after a short pause.
 */
final class DelayedCallThread extends Thread {
    private NetworkManager owner;

    DelayedCallThread(NetworkManager owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // An interrupt ends the pause early; the request is still made.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
        owner.requestOffLineMsg(5);
    }
}
