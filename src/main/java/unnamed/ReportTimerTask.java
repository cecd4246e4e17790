package unnamed;

import java.util.TimerTask;

/**
 * Timer task that passes the store's value to the owner's sender; a negative result leads to no
 * action.
 */
final class ReportTimerTask extends TimerTask {
    private ChatService owner;

    ReportTimerTask(ChatService chatService) {
        this.owner = chatService;
    }

    public final void run() {
        if (ChatService.getSender(this.owner).checkMessage(CacheHolder.getInstance().getStore().getValue()) < 0) {
        }
    }
}
