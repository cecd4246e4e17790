package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Writes MessageSender's frames, notices a dead link and reconnects. After a login or a heartbeat
 * is sent, a TimeoutWatcher waits 20 s for any packet from the server; if none comes, the link
 * counts as dead. When the link is lost, a retry loop calls NetworkManager.onNetworkChanged(true),
 * which reconnects and logs in again, until the socket is open.
 */
final class ConnectionMonitor implements Runnable {
    private MessageSender sender;
    private int counter;
    private boolean running;
    private boolean retrying;

    ConnectionMonitor(MessageSender sender) {
        this.sender = sender;
    }

    /**
     * Called by QueueWorker for each queued packet.
     */
    final void send(byte[] packet) {
        // Taken before the write, so linkDown gets the input of the link this write used, even if
        // another thread replaces it meanwhile.
        DataInputStream link = sender.getInput();
        try {
            sender.write(packet);
        } catch (IOException e) {
            sender.linkDown(link);
        }
    }

    final synchronized void awaitReply() {
        // Only one watcher runs; calls while it waits don't restart the 20 s.
        if (!running) {
            running = true;
            new TimeoutWatcher(this, "reply-watch").start();
        }
    }

    /**
     * A packet arrived or the link is gone: the watcher ends without a timeout.
     */
    final synchronized void stopWaiting() {
        running = false;
    }

    final void onTimeout() {
        // running is cleared under the lock, so a timeout and a stopWaiting can't both act.
        // linkDown is then called outside the lock.
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
        }
        System.out.println("no reply from the server for 20 s, reconnecting");
        sender.linkDown(sender.getInput());
    }

    final synchronized void retry() {
        // Only one retry loop runs at a time.
        if (!retrying) {
            retrying = true;
            new Thread(this).start();
        }
    }

    /**
     * Retry loop: 2 s before the first try, then twice as long after each failed one, at most
     * 32 s.
     */
    public final void run() {
        long delay = 2000L;
        while (true) {
            try {
                // An interrupt only cuts the wait short.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            NetworkManager.getInstance().onNetworkChanged(true);
            synchronized (this) {
                // Checked under the lock, so retrying clears atomically with respect to retry(); a
                // retry() after this starts a new loop.
                if (MessageSender.connected) {
                    retrying = false;
                    return;
                }
            }
            // Waits run 2, 4, 8, 16, 32, 32... s.
            if (delay < 32000L) {
                delay *= 2;
            }
        }
    }

    static void setCounter(ConnectionMonitor monitor, int value) {
        monitor.counter = value;
    }

    static int getCounter(ConnectionMonitor monitor) {
        return monitor.counter;
    }

    static boolean isRunning(ConnectionMonitor monitor) {
        synchronized (monitor) {
            return monitor.running;
        }
    }
}
