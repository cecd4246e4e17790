package unnamed;

import java.util.TimerTask;

/**
 * Timer task that passes the store's value to the owner's sender; a negative result leads to no
 * action.
 */
final class ReportTimerTask extends TimerTask {
    private NetworkManager owner;

    ReportTimerTask(NetworkManager chatService) {
        this.owner = chatService;
    }

    public final void run() {
        if (NetworkManager.getSendQueue(this.owner).sendRaw(CacheHolder.getInstance().getStore().requestHello()) < 0) {
        }
    }
}
