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

    public final void run() {
        MessageConnection smsConn = null;
        try {
            String phoneNumber = SessionState.getInviteNumberField(this.owner).getString();
            String addr = new StringBuffer().append("sms://").append(phoneNumber).toString();
            String msgContent = SessionState.getInviteTextField(this.owner).getString();
            smsConn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(msgContent);
            msg.setAddress(addr);
            smsConn.send(msg);
        } catch (Throwable ignored) {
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
