package unnamed;

import java.util.TimerTask;

/**
 * Heartbeat: sends ReqHello; once it is queued, ConnectionMonitor waits for the server's answer.
 * Each beat also starts the usage report when it is due.
 */
final class ReportTimerTask extends TimerTask {
    private NetworkManager owner;

    ReportTimerTask(NetworkManager owner) {
        this.owner = owner;
    }

    public final void run() {
        if (NetworkManager.getDataSender(this.owner).sendRaw(CacheHolder.getInstance().getClient().requestHello()) >= 0) {
            MessageSender.getInstance().transport.awaitReply();
        }
        ServerSelector.startIfDue();
    }
}
