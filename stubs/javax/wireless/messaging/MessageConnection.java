// Stand-in for the JSR-120 (WMA) MessageConnection interface: the members the app calls. The
// connection itself is org.microemu.cldc.sms.Connection, which Connector.open("sms://...") finds.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
