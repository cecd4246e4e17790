// Stand-in for the JSR-120 (WMA) TextMessage interface.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
