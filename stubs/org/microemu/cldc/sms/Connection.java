// Stand-in for the handset's SMS radio (JSR-120). MicroEmulator's Connector.open(url) loads the
// class org.microemu.cldc.<scheme>.Connection, so "sms://number" comes here. send prints the
// message on System.out instead of sending it.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String url;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        url = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        Text message = new Text();
        message.setAddress(url);
        return message;
    }

    /**
     * This still sends after close; a WMA connection throws IOException once it is closed.
     */
    public void send(Message msg) {
        System.out.println("SMS to " + msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
    }

    public void close() {
        // Nothing to release: the stand-in holds no radio.
    }

    private static final class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
