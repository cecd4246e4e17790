package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSenderTask extends TimerTask {

    private SessionState owner;

    
    SmsSenderTask(SessionState owner) {
        this.owner = owner;
    }

    /**
     * The invite counter goes up only when the SMS was sent.
     */
    public final void run() {
        if (sendText(SessionState.getInviteNumberField(this.owner).getString(),
                SessionState.getInviteTextField(this.owner).getString())) {
            RmsStore.addCount("invite_friend", 1, System.currentTimeMillis());
        }
    }

    /**
     * Sends one text SMS; also used by ActivateCodeTask and ContactSyncTask. Returns false when
     * anything fails.
     */
    static boolean sendText(String phoneNumber, String msgContent) {
        MessageConnection smsConn = null;
        try {
            String addr = new StringBuffer().append("sms://").append(phoneNumber).toString();
            smsConn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(msgContent);
            msg.setAddress(addr);
            smsConn.send(msg);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            if (null != smsConn) {
                try {
                    smsConn.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
